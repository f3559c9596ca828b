package com.syrerio.agentmgr.client.proxy;

import com.syrerio.agentmgr.resources.AgentManagerException;
import com.syrerio.agentmgr.resources.CertChainResults;
import com.syrerio.agentmgr.wsdl.portdefs.TrustedCertificateQuery;

import java.io.IOException;

import javax.net.SocketFactory;

public class TrustedCertificateQueryProxy extends WSDLClient implements
    TrustedCertificateQuery {
  private static final String CLASSNAME = TrustedCertificateQueryProxy.class.getName();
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
  public TrustedCertificateQueryProxy(String wsdlFile,
      SocketFactory sockFact, String host, int port, String uri)
      throws AgentManagerException, IOException, NoSuchFieldException,
      ClassNotFoundException {
    super(wsdlFile, sockFact, host, port, uri);
  }

  public CertChainResults queryTrustedCertificates()
      throws AgentManagerException {
    // The operation takes no input, so null is passed as the parameter array. The cast fails with
    // ClassCastException if the reply is another RemoteResults type.
    return (CertChainResults) invokeStdOp("queryTrustedCertificates", null);
  }
}
