/*
 * Looks up agents either by a query string with a cap on results or directly by one or several
 * agent IDs; each call names the attributes wanted and returns an AgentQueryResults or throws
 * AgentManagerException.
 */
package com.syrerio.agentmgr.wsdl.portdefs;

import com.syrerio.agentmgr.resources.AgentManagerException;
import com.syrerio.agentmgr.resources.AgentQueryResults;

public interface AgentQuery {

    // =================================================================
    // Constants used in this interface.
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


    public AgentQueryResults queryAgents(String query, String []attributeNames, int maxResults) throws AgentManagerException;
    /**
     * agentIds[] uses the C-style array declarator, so it has the same String[] type as
     * attributeNames.
     */
    public AgentQueryResults getAgents(String agentIds[], String[] attributeNames) throws AgentManagerException;
    /**
     * Single-ID form of the lookup, still returning the shared AgentQueryResults type.
     */
    public AgentQueryResults getAgent(String agentId, String[] attributeNames) throws AgentManagerException;

}
