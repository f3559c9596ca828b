/*
 * Publishes the agent's configuration and socket services in the OSGI framework while its bundle
 * runs. start registers the configuration service first, then builds the socket service from the
 * properties that ConfigurationService exposes statically. stop unregisters both in reverse order.
 */
package com.syrerio.agent.configurator;

import com.syrerio.agent.utils.OSGIUtils;
import com.syrerio.agent.utils.SocketService;
import com.syrerio.agent.utils.SocketServiceImpl;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Registers the configuration service as the CLI provider "config", and the socket service over
 * the configuration's SSL settings.
 */
public class ConfiguratorActivator implements BundleActivator {
	/**
	 * Both registrations stay null until start succeeds, and stop relies on start having set them.
	 */
	private ServiceRegistration configService = null;
	private ServiceRegistration socketService = null;

	public void start(BundleContext context) throws Exception {
		configService = OSGIUtils.registerService(context, ConfigurationService.class, new ConfigurationService(), null,
		                                          "config");
		socketService = OSGIUtils.registerService(context, SocketService.class,
		                                          new SocketServiceImpl(ConfigurationService.getProperties()), null);
	}

	public void stop(BundleContext context) throws Exception {
		socketService.unregister();
		socketService = null;
		configService.unregister();
		configService = null;
	}
}
