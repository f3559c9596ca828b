package com.syrerio.agent.id;

import com.syrerio.agent.utils.OSGIUtils;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Starts the ID service: replaces an OEM endpoint ID, then registers the service as the CLI
 * provider "id".
 */
public class IDActivator implements BundleActivator {
	private ServiceRegistration idService = null;

	public void start(BundleContext context) throws Exception {
		IDServiceImpl service = new IDServiceImpl();
		service.checkForOEMInstall();
		idService = OSGIUtils.registerService(context, IDService.class, service, null, "id");
	}

	public void stop(BundleContext context) throws Exception {
		idService.unregister();
		idService = null;
	}
}
