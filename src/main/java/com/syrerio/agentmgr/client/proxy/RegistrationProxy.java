package com.syrerio.agentmgr.client.proxy;

import com.syrerio.agentmgr.resources.AgentDescription;
import com.syrerio.agentmgr.resources.AgentManagerException;
import com.syrerio.agentmgr.resources.EndpointDescription;
import com.syrerio.agentmgr.resources.ManagerDescription;
import com.syrerio.agentmgr.resources.RegistrationResults;
import com.syrerio.agentmgr.wsdl.portdefs.Registration;
import com.syrerio.agentmgr.wsdl.util.KeyWrapper;

import java.io.IOException;

import javax.net.SocketFactory;

public class RegistrationProxy extends WSDLClient implements Registration {
  private static final String CLASSNAME = RegistrationProxy.class.getName();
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
  public RegistrationProxy(String wsdlFile, SocketFactory sockFact, String host,
      int port, String uri) throws AgentManagerException, IOException,
      NoSuchFieldException, ClassNotFoundException {
    super(wsdlFile, sockFact, host, port, uri);
  }

  /**
   * The five values are sent by position, so their order must match the registerAgent parameters
   * in the WSDL.
   */
  public RegistrationResults registerAgent(String userID, String passWord,
      KeyWrapper publicKey, EndpointDescription endpoint,
      AgentDescription agent) throws AgentManagerException {
    Object[] params = new Object[5];

    params[0] = userID;
    params[1] = passWord;
    params[2] = publicKey;
    params[3] = endpoint;
    params[4] = agent;
    // The cast assumes the decoded reply is a RegistrationResults. Any other RemoteResults subtype
    // throws ClassCastException here rather than an AgentManagerException.
    return (RegistrationResults) invokeStdOp("registerAgent", params);
  }

  public RegistrationResults registerManager(String userID, String passWord,
      KeyWrapper publicKey, EndpointDescription endpoint,
      ManagerDescription manager) throws AgentManagerException {
    Object[] params = new Object[5];

    params[0] = userID;
    params[1] = passWord;
    params[2] = publicKey;
    params[3] = endpoint;
    params[4] = manager;
    return (RegistrationResults) invokeStdOp("registerManager", params);
  }
}
