package com.syrerio.agentmgr.client.proxy;

import com.syrerio.agentmgr.resources.AgentManagerException;
import com.syrerio.agentmgr.resources.CallInvocationException;
import com.syrerio.agentmgr.util.net.HTTPClient;
import com.syrerio.agentmgr.util.net.HTTPResponse;
import com.syrerio.agentmgr.wsdl.util.AgentMgrCommException;
import com.syrerio.agentmgr.wsdl.util.RemoteResults;
import com.syrerio.agentmgr.wsdl.util.Serializer;
import com.syrerio.agentmgr.wsdl.util.WSDLOperationCache;
import com.syrerio.agentmgr.wsdl.util.WSDLPortDescription;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import javax.net.SocketFactory;

/**
 * This is a generic low level client proxy class that invokes the
 * operations defined in a WSDL definition over HTTP.
 *
 */
public class WSDLClient {
  private static final String CLASSNAME = WSDLClient.class.getName();
  private static final String COPYRIGHT =
      "\n\n"
      + "Licensed Materials - Property of Example Software\n"
      + "(C)Copyright Example Software 2004.\n"
      + "All Rights Reserved.\n"
      + "US Government Users Restricted Rights - Use, duplication \n"
      + "or disclosure restricted by GSA ADP Schedule "
      + "Contract with Example Software.\n\n";
  private SocketFactory m_sockFact;
  private Socket m_socket;
  private WSDLOperationCache m_wsdlPortCache;
  private WSDLPortDescription m_wsdlPort;
  private String m_host;
  private int m_port;
  private String m_uri;
  /**
   * Off by default, so each invoke opens a socket and closes it again.
   */
  private boolean m_reuseConnection = false;

  /**
   * Class constructor.
   *
   * @param wsdlFile filename of WSDL definition file
   * @param sockFact socket factory
   * @param host host name
   * @param port port number
   * @param uri uri
   * @exception AgentManagerException if error loading definitions from WSDL
   * @exception IOException if error loading definitions from WSDL
   * @exception NoSuchFieldException if error loading definitions from WSDL
   * @exception ClassNotFoundException if error loading definitions from WSDL
   */
  public WSDLClient(String wsdlFile, SocketFactory sockFact, String host,
      int port, String uri) throws AgentManagerException, IOException,
      NoSuchFieldException, ClassNotFoundException {
    super();
    m_wsdlPortCache = new WSDLOperationCache();
    // The WSDL is loaded here, so a bad definition fails construction rather than the first call.
    m_wsdlPort = m_wsdlPortCache.loadAsResource(wsdlFile);
    m_sockFact = sockFact;
    m_host = host;
    m_port = port;
    m_uri = uri;
  }

  /**
   * Class constructor.
   *
   * @param wsdlStream WSDL definition input stream
   * @param sockFact socket factory
   * @param host host name
   * @param port port number
   * @param uri uri
   * @exception AgentManagerException if error loading definitions from WSDL
   * @exception IOException if error loading definitions from WSDL
   * @exception NoSuchFieldException if error loading definitions from WSDL
   * @exception ClassNotFoundException if error loading definitions from WSDL
   */
  public WSDLClient(InputStream wsdlStream, SocketFactory sockFact,
      String host, int port, String uri) throws AgentManagerException,
      IOException, NoSuchFieldException, ClassNotFoundException {
    super();
    m_wsdlPortCache = new WSDLOperationCache();
    // The stream is loaded together with WSDLClient's own class loader.
    m_wsdlPort =
        m_wsdlPortCache.load(wsdlStream, WSDLClient.class.getClassLoader());
    m_sockFact = sockFact;
    m_host = host;
    m_port = port;
    m_uri = uri;
  }

  /**
   * Performs an operation call where the return type is RemoteResults.
   *
   * @param opName operation name
   * @param inParams array of input parameters for operation
   * @return RemoteResult object
   * @exception AgentManagerException if operation call returns an error
   */
  public RemoteResults invokeStdOp(String opName, Object[] inParams)
      throws AgentManagerException {
    Object o = invoke(opName, inParams);
    RemoteResults rr = null;
    if (o instanceof RemoteResults) {
      rr = (RemoteResults) o;
      rr.formatException();
    } else {
      throw new CallInvocationException("Invalid Return");
    }
    return (rr);
  }

  /**
   * Invoke a service operation and return the response as a Java object.
   *
   * @param opName operation name
   * @param inParams array of input parameters for operation
   * @return Object from the decoded response.
   * @exception AgentMgrCommException on any failure
   */
  public Object invoke(String opName, Object[] inParams)
      throws AgentMgrCommException {

    // Check that the connection parameters have been configured
    if (m_host == null) {
      // Host and port are checked before any lookup or socket work. Only port 0 is rejected here.
      throw new AgentMgrCommException("Null host name");
    }
    if (m_port == 0) {
      throw new AgentMgrCommException("Invalid port");
    }

    // Lookup the operation
    Serializer sz = null;
    HTTPResponse resp = null;
    try {
      sz = m_wsdlPortCache.lookupOperation(m_wsdlPort.getPortName(), opName);

      // Encode the input parameters
      String msgText = sz.encodeParameters(inParams);

      // Open a socket if we don't have a connected one
      if (m_socket == null || !m_socket.isConnected()) {
        // An existing socket survives to this point only when reuse is enabled, because otherwise
        // the finally block nulls it.
        m_socket = m_sockFact.createSocket(m_host, m_port);
      }

      // A new HTTPClient is built for each call. Only the socket may carry over between calls.
      HTTPClient client = new HTTPClient(m_host, m_port);
      resp = client.post(m_socket, m_uri, msgText);
    } catch (Exception e) {
      // Failures in lookup, encoding, socket creation or the post are all wrapped here. After the
      // try, resp is therefore never null.
      throw new AgentMgrCommException(e);
    } finally {

      // Cleanup the connection unless we are re-using the connection
      // for follow up requests.
      if (!m_reuseConnection && m_socket != null) {
        // This runs on success and on failure. With reuse enabled, the socket stays open even
        // after a failed post.
        try {
          m_socket.close();
        } catch (IOException ioe) {
          // Nothing more we can do
        }
        m_socket = null;
      }
    }

    // See if we got a valid response
    if (resp.getStatusCode() != HTTPResponse.STATUS_OK) {
      // The message is the status code, followed by the body if there is one. For example, status
      // 500 with body "x" gives "500 x".
      String statCode = Integer.toString(resp.getStatusCode());
      if (resp.getBody() != null) {
        statCode = statCode + (" " + resp.getBody());
      }
      throw new AgentMgrCommException(statCode);
    }

    // Get the response message
    String msgText = resp.getBody();
    // A null or empty body throws CallInvocationException, not a communication exception.
    if (msgText != null && msgText.length() > 0) {
      try {
        return (sz.decodeResults(msgText));
      } catch (Exception e) {
        throw new AgentMgrCommException(e);
      }
    } else {
      throw new CallInvocationException("Invalid Return");
    }
  }

  /**
   * Close the current connection.
   */
  public void closeConnection() {
    // Needed when reuse is enabled. Turning reuse off does not close an open socket until the next
    // invoke finishes.
    if (m_socket != null) {
      try {
        m_socket.close();
      } catch (IOException ioe) {
        // Nothing can be done about errors here
      }
      m_socket = null;
    }
  }

  /**
   * Set a new socket factory, the current factory will be discarded.
   *
   * @param sockFact new socket factory to be used for all future requests
   */
  public void setSocketFactory(SocketFactory sockFact) {
    m_sockFact = sockFact;
  }

  /**
   * Set a new host name.
   *
   * @param host new host name to be used for all future requests
   */
  public void setHost(String host) {
    // Takes effect on the next invoke. A reused, still-connected socket keeps talking to the old
    // host until closeConnection is called.
    m_host = host;
  }

  /**
   * Set a new port number.
   *
   * @param port new port number to be used for all future requests
   */
  public void setPort(int port) {
    m_port = port;
  }

  /**
   * Set a new URI value.
   *
   * @param uri new uri to be used for all future requests
   */
  public void setURI(String uri) {
    m_uri = uri;
  }

  /**
   * If the supplied parameter is true, the client will attempt to
   * re-use the same connection for all following requests.
   *
   * @param reuse true to reuse connection
   */
  public void setReuseConnection(boolean reuse) {
    m_reuseConnection = reuse;
  }
}
