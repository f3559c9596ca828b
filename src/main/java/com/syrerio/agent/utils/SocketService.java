package com.syrerio.agent.utils;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;

/**
 * Supplies the agent's socket factories: SSL ones over the agent's key ring, or plain ones when
 * the agent is not secure.
 */
public interface SocketService
{
    public ServerSocketFactory getServerSocketFactory() throws Exception;

    public SocketFactory getSocketFactory();
}
