package com.syrerio.agent.log;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Sets the agent's logging up from its configuration file when the endpoint bundle starts, and
 * closes the log files when it stops.
 */
public class LogMgrActivator implements BundleActivator {

	public void start(BundleContext context) throws Exception {
		LogMgr.configure();
	}

	public void stop(BundleContext context) throws Exception {
		LogMgr.close();
	}
}
