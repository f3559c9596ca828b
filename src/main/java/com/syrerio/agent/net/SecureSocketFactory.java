/*
 * Creates client sockets for the agent, choosing SSL or plain sockets once, on first use, from
 * SocketUtils.
 */
package com.syrerio.agent.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.SocketFactory;

/**
 * The socket factory named in system property com.ibm.pvcws.SSLSocketFactory: SSL sockets from
 * the settings kept by SocketUtils, plain sockets when com.syrerio.agent.net.secure is "false".
 */
public class SecureSocketFactory extends SocketFactory {

    private SocketFactory factory = null;

    /**
     * Builds the real factory on the first call and reuses it afterwards, so SSL settings changed
     * later are not seen by this instance. If building fails, factory stays null and the next call
     * tries again.
     */
    private synchronized SocketFactory factory() throws IOException
    {
        if( factory == null )
        {
            try
            {
                factory = SocketUtils.isSecure() ? SocketUtils.getSSLContext().getSocketFactory() : SocketFactory.getDefault();
            }
            catch( GeneralSecurityException e )
            {
                // Security errors surface as IOException, the only checked exception the
                // createSocket methods may throw.
                throw new IOException( e );
            }
        }
        return factory;
    }

    public Socket createSocket( String host, int port ) throws IOException
    {
        return factory().createSocket( host, port );
    }

    public Socket createSocket( String host, int port, InetAddress localHost, int localPort ) throws IOException
    {
        return factory().createSocket( host, port, localHost, localPort );
    }

    public Socket createSocket( InetAddress host, int port ) throws IOException
    {
        return factory().createSocket( host, port );
    }

    public Socket createSocket( InetAddress address, int port, InetAddress localAddress, int localPort ) throws IOException
    {
        return factory().createSocket( address, port, localAddress, localPort );
    }
}
