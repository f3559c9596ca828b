package com.syrerio.agent.connector.server;

import com.syrerio.agent.connector.common.ConnectorService;
import com.syrerio.agent.log.LogMgr;
import com.syrerio.agent.log.Logger;
import com.syrerio.agent.log.Tracer;
import com.syrerio.agent.utils.OSGIUtils;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Osgi activator that is responsible for registering the connector services 
 * with osgi.
 */
public class ConnectorActivator implements BundleActivator {

    private final static String  COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n(C)Copyright Example Corp 2004.\nAll Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication \nor disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
    private final static String  CLASS     = ConnectorActivator.class.getName();

    private Logger   logger            = LogMgr.getEndpointLogger( "logger.core" );
    private Tracer   tracer            = LogMgr.getEndpointTracer( "tracer.core" );

    private ServiceRegistration connectorService = null;
    private ConnectorServiceImpl connector = null;

    // trace methods
    private final static String START          = "start";
    private final static String STOP           = "stop";

    /**
     * This methods is responsible for registering and starting the osgi connector 
     * services with osgi.
     */
    public void start(BundleContext bc) throws Exception {

        // Tracing state is read once so the entry and exit traces are either both written or both
        // skipped.
        boolean traceEnabled = tracer.isTracing();
        if(traceEnabled)
           tracer.traceEntry( CLASS, START, bc);

        // The constructor starts the connector services right away if a SocketService is already
        // registered. Otherwise they start later from a service event.
        connector = new ConnectorServiceImpl( bc, logger, tracer); 
                // The registration and the connector are kept so stop can unregister it and stop
                // the connector services. stop therefore requires that start completed.
                connectorService = OSGIUtils.registerService( bc, ConnectorService.class, connector, null, "connector" );

        if(traceEnabled)
           tracer.traceExit( CLASS, START);
    }

    /**
     *This methods is responsible for un registering the osgi connector services 
     * with osgi. 
     */
    public void stop(BundleContext bc) throws Exception 
    {
        boolean traceEnabled = tracer.isTracing();
        if(traceEnabled)
           tracer.traceEntry( CLASS, STOP, bc);

        // Clearing the fields after unregistering and stopping means they are not reused.
        connectorService.unregister();
        connectorService = null;
        connector.stop();
        connector = null;
        logger.log(1, CLASS, STOP, "BTC4004I");

        if(traceEnabled)
           tracer.traceExit( CLASS, STOP);
    }
}
