package com.syrerio.agent.connector.server;

import com.syrerio.agent.connector.common.OSGIServiceBridge;
import com.syrerio.agent.net.SocketHandler;

import java.io.OutputStream;
import java.net.Socket;

import org.osgi.framework.BundleContext;

/**
 * Handler of the "/osgi/socket" path: a request for "/osgi/socket/<service>" hands its connection
 * to the SocketHandler service registered under the interface name <service>.
 */
public class OSGIServiceSocketPathHandler implements SocketHandler {

    private final static String  PATH      = "/osgi/socket/";
    private final static Class[] SIGNATURE = { Socket.class, String.class };

    private BundleContext     bc     = null;
    private OSGIServiceBridge bridge = null;

    public OSGIServiceSocketPathHandler( BundleContext bc, OSGIServiceBridge bridge )
    {
        this.bc     = bc;
        this.bridge = bridge;
    }

    public void handleSocket( Socket socket, String path ) throws Exception
    {
        String service = path.startsWith( PATH ) ? path.substring( PATH.length() ) : "";
        int query = service.indexOf( '?' );
        if( query >= 0 )
        {
            service = service.substring( 0, query );
        }

        try
        {
            OSGIServiceUtils.invoke( bc, service, "handleSocket", new Object[] { socket, path }, SIGNATURE );
        }
        catch( Exception e )
        {
            // No such service: the client gets an HTTP error instead of a dropped connection.
            OutputStream out = socket.getOutputStream();
            out.write( ( "HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n" ).getBytes( "ISO-8859-1" ) );
            out.flush();
        }
    }
}
