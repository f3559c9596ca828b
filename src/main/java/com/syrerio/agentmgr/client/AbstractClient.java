package com.syrerio.agentmgr.client;

import com.syrerio.agentmgr.resources.AgentManagerException;

import java.util.Properties;

import javax.net.SocketFactory;

/**
 * Base of the agent manager clients: holds the socket factory that connects to the manager and
 * the settings that name it (Config.Server.Host, Config.URI, Config.Server.Port).
 */
public abstract class AbstractClient {
    private SocketFactory m_sockFact;
    private Properties m_env;

    /**
     * @param sockFact the factory of the sockets to the agent manager
     * @param env the settings naming the agent manager
     * @exception AgentManagerException if no socket factory is given
     */
    public void initialize(SocketFactory sockFact, Properties env) throws AgentManagerException {
        if (sockFact == null) {
            throw new AgentManagerException("No socket factory");
        }
        m_sockFact = sockFact;
        m_env = (env == null ? new Properties() : env);
    }

    public Properties getEnvironment() {
        return m_env;
    }

    public SocketFactory getSocketFactory() {
        return m_sockFact;
    }
}
