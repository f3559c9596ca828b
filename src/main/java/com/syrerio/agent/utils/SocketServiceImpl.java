package com.syrerio.agent.utils;

import com.syrerio.agent.net.SecureSocketFactory;
import com.syrerio.agent.net.SocketUtils;
import com.syrerio.agentmgr.resources.RegistrationConfiguration;

import java.security.GeneralSecurityException;
import java.util.Properties;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;

/**
 * The SocketService over the SSL settings of the agent's configuration.
 */
public class SocketServiceImpl implements SocketService
{
    /**
     * Keeps the SSL settings of config (the agent's configuration properties) for this process.
     */
    public SocketServiceImpl(Properties config) throws GeneralSecurityException
    {
        RegistrationConfiguration rc = new RegistrationConfiguration(config);
        SocketUtils.setSSLProperties(rc.getKeyRingName(), rc.getTrustStoreName(), rc.getKeyRingPW(),
                                     rc.getKeyAlias(), rc.getCrlFilename());
    }

    public ServerSocketFactory getServerSocketFactory() throws Exception
    {
        return SocketUtils.isSecure() ? SocketUtils.getSSLContext().getServerSocketFactory()
                                      : ServerSocketFactory.getDefault();
    }

    /**
     * Sockets are made on demand, so an SSL error shows when one is created.
     */
    public SocketFactory getSocketFactory()
    {
        return new SecureSocketFactory();
    }
}
