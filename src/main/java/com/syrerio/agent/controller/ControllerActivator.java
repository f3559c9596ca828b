/*
 * Starts the controller part of the endpoint. It fetches the core logger and tracer from LogMgr,
 * passes them into a new Controller and registers that object through OSGIUtils as a
 * ControllerService named controller.
 */
package com.syrerio.agent.controller;

import com.syrerio.agent.log.LogMgr;
import com.syrerio.agent.log.Logger;
import com.syrerio.agent.log.Tracer;
import com.syrerio.agent.utils.OSGIUtils;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class ControllerActivator implements BundleActivator {

  private Logger logger = null;
  private Tracer tracer = null;
  private static final String CLASS = ControllerActivator.class.getName();
  private static final String COPYRIGHT="\n\nLicensed Materials - Property of Northwind Systems\n"
                                        +"(C)Copyright Northwind Systems 2004.\n"
                                        +"All Rights Reserved.\n"
                                        +"US Government Users Restricted Rights - Use, duplication \n"
                                        +"or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.\n\n";

  public void start(BundleContext ctx) throws Exception {
    // Kept in fields because stop logs through the same logger.
    logger=LogMgr.getEndpointLogger("logger.core");
    tracer=LogMgr.getEndpointTracer("tracer.core");
    Controller c = new Controller(ctx,logger,tracer);
    OSGIUtils.registerService(ctx,ControllerService.class,c,
                                   null,"controller");
    logger.log(1,CLASS,"start","BTC2201I");
  }

  public void stop(BundleContext ctx) throws Exception {
    // Needs a prior start, since logger is only assigned there; the references are dropped after
    // the stop message.
    logger.log(1,CLASS,"stop","BTC2202I");
    logger = null;
    tracer = null;
  }
  
}
