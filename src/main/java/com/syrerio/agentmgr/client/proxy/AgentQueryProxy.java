package com.syrerio.agentmgr.client.proxy;

import com.syrerio.agentmgr.resources.AgentManagerException;
import com.syrerio.agentmgr.resources.AgentQueryResults;
import com.syrerio.agentmgr.wsdl.portdefs.AgentQuery;
import com.syrerio.agentmgr.wsdl.util.RemoteResults;

import java.io.IOException;

import javax.net.SocketFactory;

public class AgentQueryProxy extends WSDLClient implements AgentQuery {
  private static final String CLASSNAME = AgentQueryProxy.class.getName();
  private static final String COPYRIGHT =
      "\n\n"
      + "Licensed Materials - Property of Example Software\n"
      + "(C)Copyright Example Software 2004.\n"
      + "All Rights Reserved.\n"
      + "US Government Users Restricted Rights - Use, duplication \n"
      + "or disclosure restricted by GSA ADP Schedule "
      + "Contract with Example Software.\n\n";

  /**
   * Operation name "getAgents".
   */
  public static final String GET_AGENTS = "getAgents";
  /**
   * Operation name "getAgent".
   */
  public static final String GET_AGENT = "getAgent";
  /**
   * Operation name "queryAgents".
   */
  public static final String QUERY_AGENTS = "queryAgents";

  /**
   * Class constructor.
   *
   * @param wsdlFile filename of WSDL file
   * @param sockFact socket factory
   * @param host remote host name
   * @param port remote port number
   * @param uri remote URI
   * @exception AgentManagerException if error loading definitions from WSDL
   * @exception IOException if error loading definitions from WSDL
   * @exception NoSuchFieldException if error loading definitions from WSDL
   * @exception ClassNotFoundException if error loading definitions from WSDL
   */
  public AgentQueryProxy(String wsdlFile, SocketFactory sockFact,
      String host, int port, String uri) throws AgentManagerException,
      IOException, NoSuchFieldException, ClassNotFoundException {
    super(wsdlFile, sockFact, host, port, uri);
  }

  /**
   * Values are sent by position, so the array order must match the parameter order of the
   * queryAgents operation in the WSDL.
   */
  public AgentQueryResults queryAgents(String filter, String[] detailLevel,
      int maxReturn) throws AgentManagerException {
    AgentQueryResults result;
    Object[] params = new Object[3];

    result = null;
    params[0] = filter;
    params[1] = detailLevel;
    // Boxed because the parameter array holds only objects.
    params[2] = new Integer(maxReturn);
    result = invokeRequest(QUERY_AGENTS, params);
    return result;
  }

  public AgentQueryResults getAgents(String[] agentGuids, String[] detailLevel)
      throws AgentManagerException {
    AgentQueryResults result;
    Object[] params = new Object[2];

    result = null;
    params[0] = agentGuids;
    params[1] = detailLevel;
    result = invokeRequest(GET_AGENTS, params);
    return result;
  }

  public AgentQueryResults getAgent(String agentGuid, String[] detailLevel)
      throws AgentManagerException {
    AgentQueryResults result;
    Object[] params = new Object[2];

    result = null;
    params[0] = agentGuid;
    params[1] = detailLevel;
    result = invokeRequest(GET_AGENT, params);
    return result;
  }

  /**
   * Invokes the operation and returns the results if the operation is
   * successful.
   *
   * @param opName operation name to invoke
   * @param inParams parameters to pass in
   * @return object containing results
   * @exception AgentManagerException if error is returned from AgentMgr
   */
  public AgentQueryResults invokeRequest(String opName, Object[] inParams)
      throws AgentManagerException {
    AgentQueryResults result;

    result = null;
    Object object = invoke(opName, inParams);
    // Any reply that is not a RemoteResults, including null, ends in "Invalid Return".
    // formatException is called on every accepted result before it is cast and returned.
    if (object instanceof RemoteResults) {
      ((RemoteResults) object).formatException();
      result = (AgentQueryResults) object;
    } else {
      throw new AgentManagerException("Invalid Return");
    }
    return result;
  }
}
