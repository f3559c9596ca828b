package com.syrerio.agent.connector.server;

import com.ibm.pvcws.osgi.proxy.wsj2me.AgtServerService;
import com.syrerio.agent.configurator.ConfigurationService;
import com.syrerio.agent.connector.common.CLIService;
import com.syrerio.agent.connector.common.ConnectorService;
import com.syrerio.agent.connector.common.OSGIServiceBridge;
import com.syrerio.agent.log.Logger;
import com.syrerio.agent.log.Tracer;
import com.syrerio.agent.net.SecureHttpServerSocketFactory;
import com.syrerio.agent.utils.CLIProvider;
import com.syrerio.agent.utils.MessageFormatter;
import com.syrerio.agent.utils.OSGIUtils;
import com.syrerio.agent.utils.SocketService;

import java.rmi.RemoteException;
import java.util.ResourceBundle;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;
import javax.net.ssl.SSLServerSocketFactory;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Provides basic connector service operations within the OSGI Service Bundle
 *
 */
public class ConnectorServiceImpl implements ConnectorService, CLIProvider, ServiceListener {

    private final static String  COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n(C)Copyright Example Corp 2004.\nAll Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication \nor disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
    private final static String  CLASS     = ConnectorServiceImpl.class.getName();
    /**
     * The flag is shared by all instances. It is only ever switched to false, never back to true.
     */
    private static boolean       secure    = true;
    private static ResourceBundle resbundle = null;

    private BundleContext       bc                     = null;
    private ServiceTracker      wsosgiServiceTracker   = null;
    private ServiceRegistration sslServerSocketFactory = null;
    private ServiceTracker      socketServiceTracker   = null;
    private ServiceRegistration osgiServiceBridge      = null;
    private ServiceRegistration cliService             = null;
    private Logger              logger                 = null;
    private Tracer              tracer                 = null;

    // trace methods
    private final static String SERVICECHANGED  = "serviceChanged";
    private final static String SERVICE_PID     = "service.pid";
    private final static String START           = "start";
    private final static String GETSOCKETSERVICE = "getSocketService";


    public ConnectorServiceImpl( BundleContext bc, Logger log, Tracer trace )
    {
        // The static bundle is reassigned on every construction.
        resbundle = MessageFormatter.getResourceBundleInDefaultDir( "com.syrerio.agent.log.coreMsgs" );
        String value = System.getProperty( "com.syrerio.agent.net.secure" );
        if ( (value!=null) && (value.equalsIgnoreCase("false")) ) {
            secure = false;
        }
        this.bc         = bc;
        this.logger     = log;
        this.tracer     = trace;
        if( bc != null )
        {
            // If the SocketService is present, start now. If not, a listener is added with no
            // filter, so serviceChanged receives every service event and picks out the
            // SocketService by its pid.
            Object obj = getSocketService( bc ); 
            
            if( obj == null )
            {
                bc.addServiceListener( this );  // Send events when objects come and go.
            }
            else
            {
                start();
            }
        }
    }

    /**
     * Is the connector alive
     */
    public boolean isAlive()
    {
        return true;
    }

    /**
     * Handle the connector implementation specific commands
     *
     */
    public String[] handleCLICommand( String cmd, String[] args, String locale )
            throws RemoteException
    {
        if( cmd.equalsIgnoreCase( "alive" ) )
        {
            String[] s = { MessageFormatter.getLocalizedMessage( resbundle, "BTC4022I" ) };

            return s;
        }
        return handleCLIHelp( locale );
    }

    /**
     * Return cli help for the connector implementation.
     */
    public String[] handleCLIHelp( String locale )
            throws RemoteException
    {
        String[] s = { MessageFormatter.getLocalizedMessage( resbundle, "BTC4019I" ),
                       "\talive - " + MessageFormatter.getLocalizedMessage( resbundle, "BTC4023I" ) };

        return s;
    }

    /**
     * Attempt to start the services whenever the Socket Service
     * is registered, restart them when it is modified, and stop them
     * when it is unregistered.
     */
    public void serviceChanged( ServiceEvent event ) {
        boolean traceEnabled = tracer.isTracing();

        // Events for services whose service.pid is not the SocketService class name are ignored.
        Object pid = event.getServiceReference().getProperty(SERVICE_PID);

        if( pid != null && pid.equals( SocketService.class.getName() ) )
        {
                int type = event.getType();

            if( type == ServiceEvent.REGISTERED )
            {
                if (traceEnabled) {
                   tracer.trace( Tracer.DEBUG_MINOR, CLASS, SERVICECHANGED, "Socket service was located. Initializing / starting server socket..." );
 
                }
                start();
            }
            else if( type == ServiceEvent.MODIFIED )
            {
                if (traceEnabled) {
                   tracer.trace( Tracer.DEBUG_MINOR, CLASS, SERVICECHANGED, "Socket server was modified. Re-initializing / re-starting server socket..." );
                }
                // The registrations from the earlier start are removed before start creates and
                // registers new ones.
                stop();
                start();
            }
            else if( type == ServiceEvent.UNREGISTERING )
            {
                // The next REGISTERED event starts the services again.
                stop();
            }
        }
    }

    /**
     * Starts the basic services needed for communicating to OSGI services
     * from the HTTP connector.
     * <p>
     * 1. Use the SocketService to get a ServerSocketFactory
     * 2. Use the SocketService to get a SocketFactory - key it to the
     *    com.ibm.pvcws.SSLSocketFactory property which WSJ2ME uses
     */
    public void start()
    {
        boolean   traceEnabled = tracer.isTracing();
        final     String methodName = START;

        if (traceEnabled)
            tracer.traceEntry( CLASS, methodName, bc );

        // Create and register the CLI bridge service.
        CLIServiceImpl cli = new CLIServiceImpl( bc );
        cliService = OSGIUtils.registerService( bc, CLIService.class, cli, null, "cli" );
        
        // Create and register the OSGI Service Bridge service.
        OSGIServiceBridge bridge = new OSGIServiceBridgeImpl( bc );
        osgiServiceBridge = OSGIUtils.registerService( bc, OSGIServiceBridge.class, bridge, null );
        
        // Get the SocketService
        ServerSocketFactory sSockFact = null;
        SocketService ss = getSocketService( bc );

        // Fetch a ServerFactory from the Socket Service.
        try
        {
            // If this call fails, secure mode only logs the exception and leaves the factory null.
            // Non-secure mode falls back to the platform's plain default factory.
            sSockFact = ss.getServerSocketFactory();
        }
        catch( Exception e )
        {
            tracer.traceException( CLASS, methodName, e );

            if( secure )
            {
                logger.logException( 3, CLASS, methodName, null, null, e );
            }
            else
            {
                sSockFact = ServerSocketFactory.getDefault();  
            }
        }

        // Setup our SSLServerSocketFactory 
        SecureHttpServerSocketFactory ssf = new SecureHttpServerSocketFactory( sSockFact );
        // Requests on the "/osgi/socket" path are routed to the OSGi service bridge created above.
        OSGIServiceSocketPathHandler handler = new OSGIServiceSocketPathHandler( bc, bridge );
        ssf.registerPathHandler( "/osgi/socket", handler );
        // The registration handle is kept so stop can unregister the factory.
        sslServerSocketFactory = bc.registerService( SSLServerSocketFactory.class.getName(), ssf, null );

        // These defaults apply only if the configuration lookup throws. If getPort succeeds and
        // getHost fails, the configured port is kept and the host stays "localhost".
        String host = ConfigurationService.DEFAULT_HOST;
        int port    = ConfigurationService.DEFAULT_PORT;

        // Calculate the port and host based on the configuration file.
        try
        {
            port = ConfigurationService.getPort();
            host = ConfigurationService.getHost();
        }
        catch( Exception e )
        {
            logger.logException( 3, CLASS, methodName, "BTC4033I", null, e );
     
            if (traceEnabled) tracer.traceException( CLASS, methodName, e );
        }

        // Setup wsj2me properties to be pulled in during start-up of wsj2me server.
        System.setProperty( "com.ibm.pvcws.port.secure", String.valueOf( port ) );

        // Fixup wsj2me's socket factory if secure.
        if( secure )  
        {
            // Get a SocketFactory from the Socket Service.
            SocketFactory socketFactory = null;
            try
            {
                // On failure the default SocketFactory is used instead, so the wsj2me property
                // below is still set.
                socketFactory = ss.getSocketFactory();
            }
            catch( Exception e )
            {
                tracer.traceException( CLASS, methodName, e );

                socketFactory = SocketFactory.getDefault();  
            }

            // Give wsj2me's a SocketFactory to use when issuing Socket service requests.
            System.getProperties().put( "com.ibm.pvcws.SSLSocketFactory", socketFactory );
        }


        // Create a tracker that starts the wsj2me server when it gets the AgtServerService: on
        // open if the service is registered, else once it is.
        wsosgiServiceTracker = new ServiceTracker( bc, AgtServerService.class.getName(), null )
        {
            public Object addingService( ServiceReference reference )
            {
                // Get the AgtServerService and start the wsj2me server.
                AgtServerService wsosgi = (AgtServerService)super.addingService( reference );

                // Start the WSJ2ME server
                wsosgi.startServer();
                // Logged only after startServer returns without throwing.
                logger.log(1, CLASS, methodName, "BTC4003I");
                return wsosgi;
            }
        };

        // Open the tracker
        wsosgiServiceTracker.open();
        if (traceEnabled)
            tracer.traceExit( CLASS, methodName );

        logger.log(1, CLASS, methodName, "BTC0008I");
        System.out.println("Tivoli Common Agent is ready for autonomic on demand e-business");
    }

    /**
     * Stop all services and unregister the usual suspects.
     */
    public void stop()
    {
        // Nothing is registered unless start ran and has not already been undone.
        if( cliService == null )
            return;

        // Close the server socket.
        if( wsosgiServiceTracker != null )
        {
            // Stop the connector services.
            AgtServerService wsosgi = (AgtServerService) wsosgiServiceTracker.getService();
            // The server runs only while the AgtServerService is registered.
            if( wsosgi != null )
                wsosgi.stopServer();
            wsosgiServiceTracker.close();
            wsosgiServiceTracker = null;
        }

        cliService.unregister();
        cliService = null;
        osgiServiceBridge.unregister();
        osgiServiceBridge = null;
        sslServerSocketFactory.unregister();
        sslServerSocketFactory = null;
    }

         /**
         * Get the SocketService object for the Agent Server.
         *
         * @param ctx      Bundle context to use for ServiceTracker.
         */
    private SocketService getSocketService( BundleContext ctx )
    {
        SocketService ss = null;

        // Exceptions, for example from an invalid context, are only traced and the method returns
        // null.
        try
        {
            // Setup a service tracker if one has not yet been setup.
            if( socketServiceTracker == null )
            {
                // The tracker is created lazily and reused by later calls while the SocketService
                // is present.
                socketServiceTracker = new ServiceTracker( ctx,  SocketService.class.getName(), null );
                socketServiceTracker.open();
            }

            Object obj = socketServiceTracker.getService();

            if( obj != null )
            {
                ss = (SocketService) obj;
            }
            else
            {
                // Dropping the tracker makes the next call open a fresh one.
                socketServiceTracker.close();
                socketServiceTracker = null; // GC
            }
        }
        catch( Exception e )
        {
            // Don't care if we couldn't find this service...
            if( tracer.isTracing() )
                tracer.trace( Tracer.DEBUG_MINOR, CLASS, GETSOCKETSERVICE, "Connector Service could not locate SocketService, but will wait until this service is registered: " + e.getLocalizedMessage() );
        }

        return ss;
    }
}
