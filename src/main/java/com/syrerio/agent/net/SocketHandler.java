package com.syrerio.agent.net;

import java.net.Socket;

/**
 * Takes over the connections whose HTTP request path starts with the path the handler is
 * registered for (see SecureHttpServerSocketFactory.registerPathHandler).
 */
public interface SocketHandler {

    /**
     * @param socket the connection; its input starts at the request line, which is read again
     * @param path the path of the request line
     * The connection is closed when this method returns.
     */
    public void handleSocket( Socket socket, String path ) throws Exception;
}
