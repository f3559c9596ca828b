package com.syrerio.agentmgr.wsdl.portdefs;

import com.syrerio.agentmgr.resources.AgentManagerException;
import com.syrerio.agentmgr.resources.EndpointDescription;
import com.syrerio.agentmgr.resources.ManagerDescription;
import com.syrerio.agentmgr.resources.StatusReport;
import com.syrerio.agentmgr.wsdl.util.RemoteResults;

import java.util.Date;

/**
 * Port definition for controlling the configuration of an agent.
 */
public interface ConfigurationUpdate {
	
    // =================================================================
    // Standard COPYRIGHT notice.
    // =================================================================
    public static final String COPYRIGHT = "\n\n" + 
            "Licensed Materials - Property of Acme Software\n" + 
            "(C)Copyright Acme Software 2004.\n" +
            "All Rights Reserved.\n" +
            "US Government Users Restricted Rights - Use, duplication \n" +
            "or disclosure restricted by GSA ADP Schedule Contract with Acme Software.\n\n";

    // =================================================================
    // Methods associated with this interface.
    // =================================================================


    /**
     * Updates the configuration of the agent.
     * @param report The configuration data to be sent to the agent.
     * @return The result of the operation.
     * @throws AgentManagerException
     */
	public RemoteResults updateConfiguration(StatusReport report) throws AgentManagerException;

	/**
	 * Updates an Agent Manager configuration.
     * @param agentId the agent's ID.
     * @param statusUpdateTime Date and time of the status update.
     * @param managerStatus Endpoint description of the manager.
     * @param manDesc Manager description.
	 * @return The result of the operation.
     * @throws AgentManagerException
	 */
	public RemoteResults updateManagerConfiguration(String agentId,
			Date statusUpdateTime, EndpointDescription managerStatus,
			ManagerDescription manDesc) throws AgentManagerException;

}
