/*
 * Declares the remote-facing deployer contract, which also extends SocketHandler. It covers the
 * OSGi bundle lifecycle (install, update, uninstall, start, stop, refresh), queries on bundles,
 * headers and services, and the create, copy and delete steps for agent and subagent directories
 * and files.
 */
package com.syrerio.agent.deployer;

import com.syrerio.agent.net.SocketHandler;

import java.util.Dictionary;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

/**
 * This interface provides access to the Deployer Service and its operations.
 *
 */
public interface DeployerService extends SocketHandler  {
	public static final String COPYRIGHT =
	    "\n\nLicensed Materials - Property of IBM\n(C)Copyright IBM Corporation 2004.\nAll Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication \nor disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

	/**
	 * These state values are copied from Bundle, so they match the OSGi framework's single-bit
	 * flags exactly and can be compared with, or OR-ed into masks alongside, Bundle's own
	 * constants.
	 */
	public static final int UNINSTALLED = Bundle.UNINSTALLED;

	public static final int INSTALLED = Bundle.INSTALLED;

	public static final int RESOLVED = Bundle.RESOLVED;

	public static final int STARTING = Bundle.STARTING;

	public static final int STOPPING = Bundle.STOPPING;

	public static final int ACTIVE = Bundle.ACTIVE;

	/**
	 * Each lifecycle call below takes the bundle as a String and lets any BundleException from the
	 * framework reach the caller.
	 */
	public String installBundle(String sb) throws BundleException;

	public String updateBundle(String sb) throws BundleException;

	public String uninstallBundle(String sb) throws BundleException;

	public void refresh();

	public String[] queryBundles();

	public String startBundle(String sb) throws BundleException;

	public String stopBundle(String sb) throws BundleException;

	public Dictionary getHeaders(String bundleIDorJar);

	public int getState(String bundleID);

	public String[] getServices();

	public String[] getBundleServices(String bundle);

	public String[] getServicesInUseByBundle(String bundle);

	public String getSubagentBaseDirectory();

	public String createSubagentDirectory(String sa);

	public boolean deleteSubagentDirectory(String bln);

	public String copySubagentFile(String sa, String fln, String loc);

	public boolean deleteSubagentFile(String sa, String fln);

	public String getAgentBaseDirectory();

	public String createAgentDirectory(String an);

	public boolean deleteAgentDirectory(String bln);

	public String copyAgentFile(String a, String fln, String loc);

	public boolean deleteAgentFile(String a, String fln);
}
