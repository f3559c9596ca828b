package com.syrerio.agent.system;

import java.io.File;
import java.util.StringTokenizer;

/**
 * a BundleEntry represents one entry in the registry
 */
public class BundleEntry implements Cloneable{

	private static final String COPYRIGHT="\n\nLicensed Materials - Property of Sample Vendor\n" +
			"(C)Copyright Sample Vendor 2004.\n" + 
			"All Rights Reserved.\n" + 
			"US Government Users Restricted Rights - Use, duplication \n" + 
			"or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\n\n";;
	/** Field delimiter of a registry entry */
	private static final String DELIMITER =";";
	/** Version 3 Bundle Registry Format */
	private static final int PREFIX = 3;

	private static final String DEFAULT_DATA_DIR = "data";

	/**
	 * A constructor, that creates a BundleEntry from a line in the registry
	 * 
	 * @param lineToBeParsed
	 */
	protected BundleEntry(String lineToBeParsed){
		load(lineToBeParsed);
	}

	/**
	 * A constructor, that creates a new BundleEntry that is about to get installed in this system.
	 * 
	 * @param id
	 * @param status
	 * @param generation
	 * @param startLevel
	 * @param location
	 * @param filename
	 */
	protected BundleEntry(int id, int status, int generation, int startLevel, String location, String filename){
		setId(id);
		setStatus(status);
		setGeneration(generation);
		setStartLevel(startLevel);
		setLocation(location);
		setFilename(filename);
		// The data directory is relative and keyed by id. For id 7 it is "data" + separator + "7".
		setDataDir(DEFAULT_DATA_DIR + File.separator + id); 
		// For id 7 and filename "a.jar" the deployed file is "7-1-a.jar".
		setDeployedBundleFile(id + "-1-" + filename);
	}

	/**
	 * This method transforms this object to a string formated according to the registry specifications.
	 * This string serves as an entry in the registry.
	 * 
	 * @return a string of this entry.
	 */
	public String toString(){
		StringBuffer entry = new StringBuffer(256);
		// The version goes first, because load reads it before any other field and rejects
		// anything but 3.
		entry.append(PREFIX);
		entry.append(DELIMITER);
		entry.append(getId());
		entry.append(DELIMITER);
		entry.append(getStatus()); 
		entry.append(DELIMITER);
		entry.append(getGeneration());
		entry.append(DELIMITER);
		entry.append(getStartLevel()); 
		entry.append(DELIMITER);
		entry.append(getFilename());
		entry.append(DELIMITER);
		entry.append(getLocation()); 
		entry.append(DELIMITER);
		entry.append(getDataDir());
		entry.append(DELIMITER);
		entry.append(getDeployedBundleFile());
		entry.append(DELIMITER);
		entry.append(getMetaData());
		// Each entry ends with a newline, so the registry file holds exactly one entry per line.
		entry.append("\n" );	
		return entry.toString();
	}

	/**
	 * This method parses an entry in the bundle registry.
	 * 
	 * @param s an entry to be parsed.
	 * @throws NumberFormatException
	 */
	protected void load(String s) throws NumberFormatException {
		// StringTokenizer merges consecutive delimiters, so every field up to deployedBundleFile
		// must be non-empty and free of ';'. Otherwise later fields shift left.
		StringTokenizer tokenizer = new StringTokenizer(s, DELIMITER);
		// A non-numeric version throws NumberFormatException. Too few fields make nextToken throw
		// NoSuchElementException.
		int version = Integer.parseInt(tokenizer.nextToken());
		switch(version){
		case PREFIX:
			setId(Integer.parseInt(tokenizer.nextToken()));
			setStatus(Integer.parseInt(tokenizer.nextToken()));
			setGeneration(Integer.parseInt(tokenizer.nextToken()));
			setStartLevel(Integer.parseInt(tokenizer.nextToken()));
			setFilename(tokenizer.nextToken());
			setLocation(tokenizer.nextToken());
			setDataDir(tokenizer.nextToken());
			setDeployedBundleFile(tokenizer.nextToken());
			// metaData is optional. An entry written with empty metaData ends in ";\n", yields no
			// further token and keeps the default "".
			if (tokenizer.hasMoreTokens())
				setMetaData(tokenizer.nextToken());
			break;
		default:
			// Any version other than 3 is reported as a NumberFormatException.
			throw new NumberFormatException();
		}
	}

	/**
	 * @return (String) the a filename of the bundle file in the bundle repository.
	 */
	protected String getDeployedBundleFile() {
		return deployedBundleFile;
	}

	/**
	 * @param deployedBundleFile (String) this sets the a filename of the bundle file in the bundle repository.
	 */
	protected void setDeployedBundleFile(String deployedBundleFile) {
		this.deployedBundleFile = deployedBundleFile;
	}

	/** @return (String) the filename of the bundlefile */
	protected String getFilename() {
		return filename;
	}

	/** @param filename (String) the filename of the bundlefile*/
	protected void setFilename(String filename) {
		this.filename = filename;
	}


	/** @return (int) the generation of the bundle with this bundleregistry */
	protected int getGeneration() {
		return generation;
	}

	/** @param generation (int) generation number of the bundle withing this bundleregistry */
	protected void setGeneration(int generation) {
		this.generation = generation;
	}

	/** @param dataDir (String) the data directory within the bundle directory */
	protected void setDataDir(String dataDir) {
		this.dataDir = dataDir;
	}

	public String getDataDir() {
		return this.dataDir;
	}
	/** @param id (int) bundle id that has been assigned to the bundle installed in this environment */
	protected void setId(int id) {
		this.id = id;
	}

	/** @param location (String) the bundle's source location */
	protected void setLocation(String location) {
		this.location = location;
	}

	/** @return (String) the bundle's source location */
	protected String getLocation() {
		return location;
	}

	/** @return (int) the bundle id that has been assigned to the bundle installed in this environment */
	protected int getId() {
		return id;
	}

	/** @return  (int) status this bundle */
	protected int getStatus() {
		return status;
	}

	/** @param status (int) status this bundle */
	protected void setStatus(int status) {
		this.status = status;
	}

	/** @return (int) start level */
	protected int getStartLevel() {
		return startLevel;
	}

	/** @param startLevel (int) start level */
	protected void setStartLevel(int startLevel) {
		this.startLevel = startLevel;
	}

	/**
	 * @return a string metaData 
	 */
	public String getMetaData() {
		return metaData;
	}

	/**
	 * @param metaData a metaData string
	 */
	public void setMetaData(String metaData) {
		this.metaData = metaData;
	}

	private int id, status, generation, startLevel;
	/**
	 * Only metaData has an initial value. The other strings stay null until set.
	 */
	private String location, filename, dataDir, deployedBundleFile, metaData = "";
}
