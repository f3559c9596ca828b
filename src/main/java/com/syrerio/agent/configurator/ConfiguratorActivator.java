package com.syrerio.agent.configurator;

import com.syrerio.agent.utils.OSGIUtils;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Registers the configuration service as the CLI provider "config".
 */
public class ConfiguratorActivator implements BundleActivator {
	private ServiceRegistration configService = null;

	public void start(BundleContext context) throws Exception {
		configService = OSGIUtils.registerService(context, ConfigurationService.class, new ConfigurationService(), null,
		                                          "config");
	}

	public void stop(BundleContext context) throws Exception {
		configService.unregister();
		configService = null;
	}
}
