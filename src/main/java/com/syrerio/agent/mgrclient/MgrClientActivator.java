package com.syrerio.agent.mgrclient;

import com.syrerio.agent.status.StatusMgr;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * <p>
 * This class starts the manager client bundle.
 * </p>
 */

public class MgrClientActivator implements BundleActivator {

	private static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n" + "(C)Copyright Example Vendor 2004.\n" + "All Rights Reserved.\n" + "US Government Users Restricted Rights - Use, duplication \n" + "or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";

	/* (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		MgrClientService mcsService = new MgrClientService(context);
		statusMgr = new StatusMgr(context);
		// The service is registered under the fully qualified name of MgrClientService, with no
		// properties, so consumers must look it up by that exact class name.
		context.registerService(MgrClientService.class.getName(), mcsService, null);
	}

	/* (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		statusMgr.stop();
	}
	
	private StatusMgr statusMgr = null;

}
