/*
 * Acts as the bundle's single activator by handing the one BundleContext to three sub-activators.
 * On start it runs logging, then the controller, then the configurator. Stop runs them in reverse,
 * so logging is the first up and the last down.
 */
package com.syrerio.agent;

import com.syrerio.agent.configurator.ConfiguratorActivator;
import com.syrerio.agent.controller.ControllerActivator;
import com.syrerio.agent.log.LogMgrActivator;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class EndpointActivator implements BundleActivator {

  /**
   * Set only in start; stop calls each field directly, so it needs start to have finished.
   */
  private BundleActivator logMgrActivator = null;
  private BundleActivator controllerActivator = null;
  private BundleActivator configuratorActivator = null;
  private static final String COPYRIGHT="\n\nLicensed Materials - Property of Northwind Systems\n"
                                        +"(C)Copyright Northwind Systems 2004.\n"
                                        +"All Rights Reserved.\n"
                                        +"US Government Users Restricted Rights - Use, duplication \n"
                                        +"or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.\n\n";

  public void start(BundleContext context) throws Exception {
    logMgrActivator = new LogMgrActivator();
    logMgrActivator.start(context);
    controllerActivator = new ControllerActivator();
    controllerActivator.start(context);
    configuratorActivator = new ConfiguratorActivator();
    configuratorActivator.start(context);
  }

  public void stop(BundleContext context) throws Exception {
	// Reverse of start order, with each reference cleared after its stop so a later start builds
	// fresh instances.
	configuratorActivator.stop(context);
	configuratorActivator = null;
	controllerActivator.stop(context);
	controllerActivator = null;
	logMgrActivator.stop(context);
	logMgrActivator = null;
  }
}
