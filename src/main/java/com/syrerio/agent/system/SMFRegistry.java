/*
 * Keeps the state of installed bundles in a map keyed by bundle location, filled from the registry
 * file when the object is built and written back in full by storeRegistry. The constructor sets
 * the shared home directory, and loadRegistry then reads through getBundleDir. getBundleDir
 * resolves the directory once and keeps it in a static field, so a later instance with a different
 * home directory still uses the first path. Each line is parsed by BundleEntry, and
 * setStatusToStopped changes entries in memory and then saves the whole map.
 */
package com.syrerio.agent.system;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * a Bundleregistry that keeps the state of the bundles installed on this machine
 */
public class SMFRegistry {

	private static final String COPYRIGHT="\n\nLicensed Materials - Property of Sample Vendor\n" +
			"(C)Copyright Sample Vendor 2004.\n" + 
			"All Rights Reserved.\n" + 
			"US Government Users Restricted Rights - Use, duplication \n" + 
			"or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\n\n";;
	protected static String DOT_BUNDLE_FILE=".bundle";
	private static String PROP_BUNDLE_DIR="com.ibm.osg.smf.bundledir";
	private static final String DEFAULT_BUNDLE_DIR="installedBundles";

	private static String bundleDir=null;  
	private static String homeDir=".";  

	/**
	 * Maps a location string to its BundleEntry; if two lines share a location, the one read later
	 * replaces the earlier one.
	 */
	private HashMap registry=null;

	protected SMFRegistry(String homeDirectory){
		homeDir=homeDirectory; 
		registry=new HashMap();
		loadRegistry();
	}

	/**
	 * Locations with no entry are skipped; status 0 is set on the rest, and the whole registry is
	 * saved even when nothing matched.
	 */
	protected void setStatusToStopped(String[] locations) { 
		BundleEntry entry=null;
		for (int i=0; i<locations.length; i++){
			entry= (BundleEntry) registry.get(locations[i]);
			if (entry!=null){
				entry.setStatus(0);
			}
		}
		storeRegistry();
	}

	/**
	 * Lookup a specific bundle and get its entry
	 * 
	 * @param location
	 * @return
	 */
	protected BundleEntry getEntry(String location){
		// Returns null for a location that has no entry.
		BundleEntry entry=null;
		Object obj=registry.get(location);
		if(obj!=null){
			entry=(BundleEntry)obj;
		}
		return entry;
	}

	/**
	 * Load the whole registry
	 * 
	 */
	protected void loadRegistry(){
		// With home "." and the property unset, this reads "./installedBundles/.bundle".
		File file = new File(getBundleDir(), DOT_BUNDLE_FILE);
		InputStreamReader inputStreamReader = null; 
		try {
			inputStreamReader = new InputStreamReader(new FileInputStream(file));
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String s;
			while ((s = bufferedReader.readLine()) != null) {
				// The tokenizer is used only to read the version field; BundleEntry parses the
				// whole line again.
				StringTokenizer tokenizer = new StringTokenizer(s, ";");
				try {
					int version;
					try {
						version = Integer.parseInt(tokenizer.nextToken());
					} catch (RuntimeException e) {
						// A blank line (NoSuchElementException) or a non-numeric first field
						// (NumberFormatException) is skipped without logging, since both are
						// RuntimeExceptions.
						continue;
					}
					switch (version) {
					// Only version 3 lines are loaded; other versions match no case and are
					// dropped without a message.
					case 3:
						BundleEntry bundleEntry=new BundleEntry(s);
						registry.put(bundleEntry.getLocation(),bundleEntry);	
						break;
					}
				} catch (NumberFormatException | NoSuchElementException e) {
					e.printStackTrace();
				}
			}
			bufferedReader.close();

		}
		catch (FileNotFoundException fileNotFound) {
			//if the registry file is not present expected.
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStreamReader != null) inputStreamReader.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

	}

	/**
	 * Save the state of the whole bundle registery
	 * 
	 */
	protected void storeRegistry(){
		BufferedWriter bufferedWriter = null;

		try { 
			// FileOutputStream truncates the file, so each store rewrites every entry from
			// scratch.
			File file = new File(getBundleDir(), DOT_BUNDLE_FILE);
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file));
			bufferedWriter  = new BufferedWriter(outputStreamWriter);
			Iterator iterator=null;
			synchronized(registry){
				Set set = registry.keySet();
				iterator = set.iterator();
			}
			if(iterator!=null){
				String key = null;
				while ( iterator.hasNext() ) {
					key = (String) iterator.next();
					BundleEntry entry=(BundleEntry)registry.get(key);
					// Each entry's toString already ends with "\n", which gives one registry line
					// per entry.
					bufferedWriter.write(entry.toString());
				}
				bufferedWriter.flush();
			}
		}
		catch (FileNotFoundException e) {
			//TODO Handle Errormessage
			e.printStackTrace();
		} catch (IOException e) {
			//TODO Handle Errormessage
			e.printStackTrace();
		} finally {
			try {
				if (bufferedWriter != null) bufferedWriter.close();
			} catch (IOException e1) {
				//TODO Handle Errormessage
				e1.printStackTrace();
			}
		}
	}

	/** @return the directory the bundles are installed into. */
	protected static String getBundleDir(){
		// On first use the system property gives the directory name, with "installedBundles" as
		// the fallback, and the result is joined to homeDir; for example home "/opt/agent" gives
		// "/opt/agent/installedBundles".
		if(bundleDir==null){
			bundleDir=System.getProperty(PROP_BUNDLE_DIR);
			if (bundleDir == null){
				bundleDir = DEFAULT_BUNDLE_DIR;
			}
			bundleDir=homeDir + File.separator + bundleDir;
		}
		return bundleDir;
	}

	/** @param args */
	public static void main(String[] args) { 
		 String home="C:\\dev\\v1.1\\ep\\build.out\\WINDOWS_SDK\\test";
			SMFRegistry reg=new SMFRegistry(home);
			String[] locations=new String[SMFLauncher.DEFAULT_STARTUP_BUNDLES.length];
			for (int i=0; i<locations.length;i++){
				locations[i]="file:///"+ home + File.separator+SMFLauncher.DEFAULT_STARTUP_BUNDLES[i];
			}
			reg.setStatusToStopped(locations);  
	}
}
