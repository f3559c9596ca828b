/*
 * Wraps the server sockets of another factory so that the request line of each accepted connection
 * is read first. DispatchingServerSocket.accept peeks at that line and takes the path from it. It
 * then either starts a thread for the handler whose registered prefix matches, or returns the
 * connection to the HTTP server. ReplaySocket lets both of them read the input from its start. The
 * handlers map is shared by registerPathHandler and every server socket made, so a handler added
 * later applies at once.
 */
package com.syrerio.agent.net;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ServerSocketFactory;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

/**
 * Server socket factory for the agent's HTTP server. The server sockets come from the factory
 * given (SSL ones requiring a client certificate, or plain ones). A connection whose request path
 * starts with a registered path goes to that path's handler; all others are returned by accept().
 */
public class SecureHttpServerSocketFactory extends SSLServerSocketFactory {

    private ServerSocketFactory factory  = null;
    /**
     * A concurrent map, so handlers can be registered while accept threads read it; a null path or
     * handler throws NullPointerException.
     */
    private Map                 handlers = new ConcurrentHashMap();

    public SecureHttpServerSocketFactory( ServerSocketFactory factory )
    {
        this.factory = factory;
    }

    /**
     * Connections whose request path starts with path go to handler.
     */
    public void registerPathHandler( String path, SocketHandler handler )
    {
        handlers.put( path, handler );
    }

    public String[] getDefaultCipherSuites()
    {
        // A plain underlying factory offers no cipher suites, so an empty array is returned.
        return factory instanceof SSLServerSocketFactory ? ((SSLServerSocketFactory) factory).getDefaultCipherSuites() : new String[0];
    }

    public String[] getSupportedCipherSuites()
    {
        return factory instanceof SSLServerSocketFactory ? ((SSLServerSocketFactory) factory).getSupportedCipherSuites() : new String[0];
    }

    public ServerSocket createServerSocket( int port ) throws IOException
    {
        // Each overload only wraps what the underlying factory creates.
        return new DispatchingServerSocket( factory.createServerSocket( port ) );
    }

    public ServerSocket createServerSocket( int port, int backlog ) throws IOException
    {
        return new DispatchingServerSocket( factory.createServerSocket( port, backlog ) );
    }

    public ServerSocket createServerSocket( int port, int backlog, InetAddress address ) throws IOException
    {
        return new DispatchingServerSocket( factory.createServerSocket( port, backlog, address ) );
    }

    private SocketHandler handlerFor( String path )
    {
        // The first key that prefixes the path wins, and when prefixes overlap the map's iteration
        // order decides which one.
        for( Iterator it = handlers.entrySet().iterator(); it.hasNext(); )
        {
            Map.Entry e = (Map.Entry) it.next();
            if( path.startsWith( (String) e.getKey() ) )
            {
                return (SocketHandler) e.getValue();
            }
        }
        return null;
    }

    /**
     * Reads the request line of each accepted connection and hands it on.
     */
    private class DispatchingServerSocket extends ServerSocket {

        private ServerSocket server;

        DispatchingServerSocket( ServerSocket server ) throws IOException
        {
            this.server = server;
            // On SSL sockets, a client that presents no certificate is refused during the
            // handshake.
            if( server instanceof SSLServerSocket )
            {
                ((SSLServerSocket) server).setNeedClientAuth( true );
            }
        }

        public Socket accept() throws IOException
        {
            // Loops until a connection with no matching handler arrives, so handled or failed
            // connections never reach the caller.
            while( true )
            {
                Socket s = server.accept();
                try
                {
                    InputStream in = new BufferedInputStream( s.getInputStream() );
                    // The mark lets the peeked bytes be read again; a request line longer than
                    // 8192 bytes can make reset throw, and that connection is then closed.
                    in.mark( 8192 );
                    StringBuffer line = new StringBuffer();
                    // Reads up to the first newline or the end of the stream, one byte per char.
                    for( int c = in.read(); c != -1 && c != '\n'; c = in.read() )
                    {
                        line.append( (char) c );
                    }
                    in.reset();
                    // For "GET /osgi/socket/x?a=1 HTTP/1.0" the parts are GET, the path and the
                    // version, so path is "/osgi/socket/x?a=1". An empty line gives one part and
                    // the path "".
                    String[] parts = line.toString().trim().split( " " );
                    final String path = parts.length > 1 ? parts[1] : "";
                    // Wrapped so that the handler or the server reads the request line again from
                    // the reset stream.
                    final Socket socket = new ReplaySocket( s, in );
                    final SocketHandler handler = handlerFor( path );
                    if( handler == null )
                    {
                        return socket;
                    }
                    // Each handled connection gets its own thread, so accept can go on at once.
                    new Thread( "SocketHandler " + path ) {
                        public void run()
                        {
                            try
                            {
                                handler.handleSocket( socket, path );
                            }
                            catch( Exception e )
                            {
                                // the connection is dropped
                            }
                            finally
                            {
                                // The connection is closed whatever the handler does, as the
                                // SocketHandler contract states.
                                try { socket.close(); } catch( IOException e ) {}
                            }
                        }
                    }.start();
                }
                catch( IOException e )
                {
                    // For example a failed SSL handshake: the client is refused.
                    s.close();
                }
            }
        }

        public void close() throws IOException
        {
            // The wrapped socket holds the port, so it is closed first; the unbound superclass
            // socket is closed too.
            server.close();
            super.close();
        }

        public boolean isClosed()
        {
            // State queries go to the wrapped socket, since this object itself is never bound.
            return server.isClosed();
        }

        public int getLocalPort()
        {
            return server.getLocalPort();
        }

        public InetAddress getInetAddress()
        {
            return server.getInetAddress();
        }

        public SocketAddress getLocalSocketAddress()
        {
            return server.getLocalSocketAddress();
        }
    }

    /**
     * An accepted connection whose input starts again at the request line.
     */
    private static class ReplaySocket extends Socket {

        private Socket      socket;
        private InputStream in;

        ReplaySocket( Socket socket, InputStream in )
        {
            this.socket = socket;
            this.in     = in;
        }

        public InputStream getInputStream()
        {
            // Returns the reset, buffered stream rather than the raw one, so the peeked request
            // line is not lost.
            return in;
        }

        public OutputStream getOutputStream() throws IOException
        {
            return socket.getOutputStream();
        }

        public void close() throws IOException
        {
            socket.close();
        }

        public boolean isClosed()
        {
            return socket.isClosed();
        }

        public InetAddress getInetAddress()
        {
            return socket.getInetAddress();
        }

        public int getPort()
        {
            return socket.getPort();
        }

        public void setSoTimeout( int timeout ) throws java.net.SocketException
        {
            socket.setSoTimeout( timeout );
        }
    }
}
