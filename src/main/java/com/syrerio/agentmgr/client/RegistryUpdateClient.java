package com.syrerio.agentmgr.client;

import com.syrerio.agentmgr.client.proxy.ConfigUpdateProxy;
import com.syrerio.agentmgr.resources.AgentDescription;
import com.syrerio.agentmgr.resources.AgentManagerException;
import com.syrerio.agentmgr.resources.AgentOperationalStatus;
import com.syrerio.agentmgr.resources.DescriptionHelper;
import com.syrerio.agentmgr.resources.EndpointDescription;
import com.syrerio.agentmgr.resources.GUIDHelper;
import com.syrerio.agentmgr.resources.ManagerDescription;
import com.syrerio.agentmgr.resources.StatusReport;
import com.syrerio.agentmgr.resources.SubagentStatusReport;
import com.syrerio.agentmgr.wsdl.util.AgentMgrCommException;
import com.syrerio.agentmgr.wsdl.util.X509SerializationHelper;

import java.util.Date;

/**
 * <p>
 * This is a class that is used to send configuration update
 * messages to the agent manager.
 * </p>
 */
public class RegistryUpdateClient extends com.syrerio.agentmgr.client.AbstractClient
{

    private static final String CLASSNAME = RegistryUpdateClient.class.getName();
    private static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n" + "(C)Copyright Example Vendor 2004.\n" + "All Rights Reserved.\n" + "US Government Users Restricted Rights - Use, duplication \n" + "or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";

    /**
     * <p>
     * The client sends a configuration update message to the Agent Manager.
     * The AgentDescription passed is reported to be the new description
     * for the agent.
     * </p>
     * @param updateType the changeType
     * @param agentDescription the agentDescription
     * @exception com.syrerio.agentmgr.resources.AgentManagerException
     * if the host id cannot be read or the update cannot be sent
     */
    public void reportConfiguration (String updateType, AgentDescription agentDescription, AgentOperationalStatus currentStatus, SubagentStatusReport[] subagentReports) throws AgentManagerException
    {
        String id;

        // Any failure reading the host id is wrapped in AgentManagerException, so callers see only
        // that type.
        try
        { id = GUIDHelper.getHostId(); }
        catch (Exception e) { throw new AgentManagerException(e); }

        byte[] osGuid = X509SerializationHelper.hexToByteArray(id);

        EndpointDescription epDesc = DescriptionHelper.getEndpointDescription(osGuid);
        // The report is stamped with the time it is built, just before sending.
        StatusReport statusReport = new StatusReport(updateType, new java.util.Date(System.currentTimeMillis()), epDesc, agentDescription, currentStatus, subagentReports);

        ConfigUpdateProxy config = getProxy();

        config.updateConfiguration (statusReport);
    }


    /**
     * Unlike reportConfiguration, no StatusReport is built. The update type, timestamp, endpoint
     * and manager description are sent as separate arguments.
     */
    public void reportManagerConfiguration (String updateType, ManagerDescription managerDescription) throws AgentManagerException
    {
        String id;

        try
         { id = GUIDHelper.getHostId(); }
        catch(Exception e) { throw new AgentManagerException(e); }

        byte[] osGuid = X509SerializationHelper.hexToByteArray(id);

        EndpointDescription epDesc = DescriptionHelper.getEndpointDescription(osGuid);


        ConfigUpdateProxy config = getProxy();

        config.updateManagerConfiguration(updateType, new java.util.Date(System.currentTimeMillis()), epDesc, managerDescription);
    }

    /*
     * Builds the configuration update proxy from the registered environment.
     */
    ConfigUpdateProxy getProxy () throws AgentManagerException
    {
        String host = getEnvironment().getProperty("Config.Server.Host");
        String uri = getEnvironment().getProperty("Config.URI");
        String portName = getEnvironment().getProperty("Config.Server.Port");

        // All three settings must be present. If any is missing, the agent counts as not
        // registered, and this is thrown before any connection is attempted.
        if ((host == null) || (uri == null) || (portName == null))
        { throw new NotRegisteredException(); }

        // This sits outside the try below, so a non-numeric port raises NumberFormatException
        // unwrapped.
        int port = Integer.parseInt(portName);

        // AgentManagerException passes through unchanged. Every other failure while building the
        // proxy is wrapped in AgentMgrCommException.
        try
        {
            return new ConfigUpdateProxy("wsdl/ConfigurationUpdate.wsdl", getSocketFactory(), host, port, uri);
        }
        catch (AgentManagerException amex)
        { throw(amex); }
        catch (Exception e)
        { throw new AgentMgrCommException(e); }
    }

}
