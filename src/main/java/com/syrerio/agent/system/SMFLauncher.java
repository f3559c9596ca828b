/*
 * Boots an embedded OSGi framework found through ServiceLoader, keeping its bundle cache under the
 * agent's base directory. It then installs and starts the core bundles one at a time and blocks
 * the main thread until the framework stops. The framework is kept in a static field, so stopSMF
 * acts on the same instance that main started and waits on.
 */
package com.syrerio.agent.system;

import com.syrerio.agent.configurator.ConfigurationService;
import com.syrerio.agent.utils.ConfigurationConstants;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Starts the agent: the OSGi framework, run from the agent's base directory, with the core
 * bundles installed and started in order.
 */
public class SMFLauncher {
	/** The directory of the core bundles, relative to the base directory. */
	public static final String INSTALLABLE_BUNDLE_DIR = "installableBundles/";

	/** The core bundles, in start order. */
	public static final String[] DEFAULT_STARTUP_BUNDLES = {
		INSTALLABLE_BUNDLE_DIR + "endpoint",
		INSTALLABLE_BUNDLE_DIR + "id",
		INSTALLABLE_BUNDLE_DIR + "webservices",
		INSTALLABLE_BUNDLE_DIR + "connector",
		INSTALLABLE_BUNDLE_DIR + "mgrclient",
		INSTALLABLE_BUNDLE_DIR + "nonstop",
	};

	/**
	 * Stays null until main creates the framework; stopSMF treats null as nothing to stop.
	 */
	private static Framework framework = null;

	public static void main(String[] args) throws Exception {
		// Read first, because the cache path and every bundle location below are built from it.
		String baseDir = ConfigurationConstants.getBaseDirectory();
		SystemStreamMgr.captureSystemStreams();
		// Stores the start time as milliseconds since the epoch, written as a decimal string.
		ConfigurationService.setProperty(ConfigurationService.TIME_STARTED, String.valueOf(System.currentTimeMillis()));

		Map<String, String> config = new HashMap<String, String>();
		config.put(Constants.FRAMEWORK_STORAGE, baseDir + File.separator + "felix-cache");
		// ONFIRSTINIT empties the cache only on the framework's first init in this process, so
		// each launch starts without bundles cached by a previous run.
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		// Bundle class loaders use the framework's class loader as their parent, and the boot
		// delegation list below loads the listed packages from there without importing them.
		config.put(Constants.FRAMEWORK_BUNDLE_PARENT, Constants.FRAMEWORK_BUNDLE_PARENT_FRAMEWORK);
		config.put(Constants.FRAMEWORK_BOOTDELEGATION, "com.syrerio, com.syrerio.*, com.ibm, com.ibm.*");
		// Takes the first FrameworkFactory on the class path; if there is none, next() throws
		// NoSuchElementException and the launch ends.
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();

		BundleContext context = framework.getBundleContext();
		for (int i = 0; i < DEFAULT_STARTUP_BUNDLES.length; i++) {
			try {
				// A reference: location makes the framework use the bundle directory where it is
				// rather than copying it into the cache.
				Bundle bundle = context.installBundle("reference:file:" + new File(baseDir, DEFAULT_STARTUP_BUNDLES[i]).getAbsolutePath());
				bundle.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A timeout of 0 waits without limit, so main returns only after the framework has
		// stopped.
		framework.waitForStop(0);
	}

	/**
	 * Stops the framework and returns when it has stopped.
	 */
	public static void stopSMF() {
		if (framework == null) {
			return;
		}
		try {
			// stop() can return before shutdown completes, so waitForStop is needed for this
			// method to wait for the end.
			framework.stop();
			framework.waitForStop(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
