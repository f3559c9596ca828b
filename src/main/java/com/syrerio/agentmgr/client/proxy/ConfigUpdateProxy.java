package com.syrerio.agentmgr.client.proxy;

import com.syrerio.agentmgr.resources.AgentManagerException;
import com.syrerio.agentmgr.resources.EndpointDescription;
import com.syrerio.agentmgr.resources.ManagerDescription;
import com.syrerio.agentmgr.resources.StatusReport;
import com.syrerio.agentmgr.wsdl.portdefs.ConfigurationUpdate;
import com.syrerio.agentmgr.wsdl.util.RemoteResults;

import java.io.IOException;
import java.util.Date;

import javax.net.SocketFactory;

public class ConfigUpdateProxy extends WSDLClient implements
    ConfigurationUpdate {
  private static final String CLASSNAME = ConfigUpdateProxy.class.getName();
  private static final String COPYRIGHT =
      "\n\n"
      + "Licensed Materials - Property of Example Software\n"
      + "(C)Copyright Example Software 2004.\n"
      + "All Rights Reserved.\n"
      + "US Government Users Restricted Rights - Use, duplication \n"
      + "or disclosure restricted by GSA ADP Schedule "
      + "Contract with Example Software.\n\n";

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
  public ConfigUpdateProxy(String wsdlFile, SocketFactory sockFact,
      String host, int port, String uri) throws AgentManagerException,
      IOException, NoSuchFieldException, ClassNotFoundException {
    super(wsdlFile, sockFact, host, port, uri);
  }

  public RemoteResults updateConfiguration(StatusReport currentConfig)
      throws AgentManagerException {
    Object[] params = new Object[1];

    // The whole StatusReport is the only parameter. The operation name string must match the WSDL
    // operation exactly.
    params[0] = currentConfig;
    return (invokeStdOp("updateConfiguration", params));
  }

  public RemoteResults updateManagerConfiguration(String updateType,
      Date reportTime, EndpointDescription endpoint,
      ManagerDescription manager) throws AgentManagerException {
    // Values are sent by position, so this order must match the updateManagerConfiguration
    // parameters in the WSDL.
    Object[] params = new Object[4];

    params[0] = updateType;
    params[1] = reportTime;
    params[2] = endpoint;
    params[3] = manager;
    return (invokeStdOp("updateManagerConfiguration", params));
  }
}
