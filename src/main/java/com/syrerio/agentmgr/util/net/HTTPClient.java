package com.syrerio.agentmgr.util.net;

import com.syrerio.agentmgr.util.security.CertProvider;
import com.syrerio.agentmgr.util.security.CustomKeyManager;
import com.syrerio.agentmgr.util.security.CustomTrustManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * A class implementing a generic HTTP Client. This class supports http over both
 * non-secure and secure (SSL) sockets. A client can supply a socket to be used,
 * otherwise a non-secure or secure socket is created based on the constructor
 * called. An open socket is reused until close() is called.
 */
public class HTTPClient {
    private static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n" + "(C)Copyright IBM Corporation 2004.\n" + "All Rights Reserved.\n" + "US Government Users Restricted Rights - Use, duplication \n" + "or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
    private static final String CLASSNAME = HTTPClient.class.getName();

    /**
     * Always a POST; m_body and m_chunked are inherited, not set here beyond the body.
     */
    private class HTTPRequest extends HTTPMessage {
        private static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n" + "(C)Copyright IBM Corporation 2004.\n" + "All Rights Reserved.\n" + "US Government Users Restricted Rights - Use, duplication \n" + "or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
        String m_host;
        int m_port;
        String m_URI;
        String m_method;

        HTTPRequest(String URI, String host, int port, String data) {
            m_URI = URI;
            m_host = host;
            m_port = port;
            m_method = "POST";
            m_body = data;
        }

        protected String buildHeader() {
            StringBuffer header = new StringBuffer();
            // The Host header always carries the port, e.g. "host:h:443".
            header.append("host:" + m_host + ":" + m_port);
            header.append("\r\n");
            // Reads the outer flag when the header is built, so post(Socket) with an SSLSocket
            // adds this line.
            if (HTTPClient.this.m_useSSL) {
                header.append("Authorization:CLIENT_CERT_AUTH");
                header.append("\r\n");
            }

            if (m_chunked) {
                header.append("Transfer-Encoding: chunked");
                header.append("\r\n");
            } else {
                // add content length
                if (m_body != null && m_body.length() > 0) {
                    int length = 0;
                    try {
                        length = m_body.getBytes("utf-8").length;
                    } catch (Exception e) {
                        // buildHeader declares no checked exceptions, so the encoding error is
                        // wrapped; Java requires every platform to support UTF-8.
                        throw new RuntimeException(e);
                    }

                    header.append("Content-Length:" + length);
                    header.append("\r\n");
                }
            }

            // add a content type of xml
            header.append("Content-Type:text/xml");
            header.append("\r\n");

            // finished creating header
            header.append("\r\n");

            return header.toString();
        }

        void parseStartLine(String startLine) {
        }

        public String toString() {
            // start line
            String request = m_method + " " + m_URI + " " + HTTPClient.this.m_HTTPVersion + "\r\n";

            // header
            request = request + buildHeader();

            // body
            if (m_body != null) {
                // The whole body goes out as one chunk, sized in its UTF-8 bytes as send writes it,
                // then the zero-length chunk and the blank line that end the message.
                if (m_chunked) {
                    request = request + Integer.toHexString(m_body.getBytes(StandardCharsets.UTF_8).length);
                    request = request + "\r\n";
                    request = request + m_body;
                    // end the chunk, add the zero-length last chunk and end the message
                    request = request + "\r\n0\r\n\r\n";
                } else {
                    request = request + m_body;
                }
            }

            return request;
        }
    }

    String m_host;
    int m_port;
    /**
     * Set by the SSL constructor or by post(Socket) when it is given an SSLSocket; never cleared.
     */
    boolean m_useSSL = false;

    String m_keyStore;
    String m_keyStorePW;
    String m_trustStore;
    String m_trustStorePW;

    String m_keyAlias;

    SSLSocketFactory m_ssf;
    Socket m_socket;
    CertProvider m_certProvider = null;
    double m_certExpireTolerance = 0.0;
    String m_HTTPVersion = "HTTP/1.1";

    /**
     * Create a client that uses a non-secure socket.
     * @param host the host to connect to
     * @param port the port to connect to
     */
    public HTTPClient(String host, int port) {
        m_host = host;
        m_port = port;
    }

    /**
     * Create a client that uses a secure socket. Callers must always close the socket
     * returned by connect() when done with the socket.
     * @param host to connect to
     * @param port to connect to
     * @param keyStore keystore to use
     * @param trustStore the truststore to use
     * @param keyStorePW the keystore password
     */
    public HTTPClient(String host, int port, String keyStore, String trustStore, String keyStorePW, String keyAlias) throws IOException, GeneralSecurityException {
        m_host = host;
        m_port = port;
        m_keyStore = keyStore;
        m_trustStore = trustStore;
        // One password is used for both the keystore and the truststore.
        m_keyStorePW = m_trustStorePW = keyStorePW;

        m_keyAlias = keyAlias;

        m_useSSL = true;
        // Built in the constructor, so m_certProvider and m_certExpireTolerance are read at their
        // initial null and 0.0, and keystore errors surface here.
        m_ssf = getSSLSocketFactory();
    }

    /**
     * Issue an HTTP post with the passed uri using the passed socket. The data
    * contains a string which will be the content of the HTTP message.
    * @param socket to issue the post over
    * @param uri the uri to issue the post to
    * @param data to use in the post
    */

    public HTTPResponse post(Socket socket, String uri, String data) throws IOException, GeneralSecurityException {
        // A different socket held from before is closed; a later close() closes this caller's
        // socket.
        if (m_socket != null && m_socket != socket) {
            close();
        }
        m_socket = socket;
        if (socket instanceof SSLSocket) {
            m_useSSL = true;
        }
        HTTPRequest req = new HTTPRequest(uri, m_host, m_port, data);
        send(req);
        // The response is read from the same socket, which stays open.
        return new HTTPResponse(m_socket);
    }


    /**
     * Issue an HTTP post with the passed uri. The data
    * contains a string which will be the content of the HTTP message.
    * A connection is opened if there is no open one.
    * @param uri the uri to issue the post to
    * @param data to use in the post
    */
    public HTTPResponse post(String uri, String data) throws IOException, GeneralSecurityException {
        // Reuses the current socket if it is still open.
        m_socket = connect();
        HTTPRequest req = new HTTPRequest(uri, m_host, m_port, data);
        send(req);
        return new HTTPResponse(m_socket);
    }

    /**
     * Send an HTTP request. The request consists of a start line, headers, and
     * message body
     */
    private void send(HTTPRequest req) throws IOException {
        // create an HTTP request from the parts
        String request = req.toString();

        // send the request
        OutputStream out = m_socket.getOutputStream();
        out.write(request.getBytes("utf-8"));
        out.flush();
    }

    /**
     * Connect to the m_host, m_port specified when constructing this HTTPClient
     */
    public Socket connect() throws IOException, GeneralSecurityException {

        // if a socket already exists and is not closed, return that
        if (m_socket != null && m_socket.isConnected() && !m_socket.isClosed()) {
            return m_socket;
        }

        // isConnected stays true after a close, which is why isClosed is checked above; otherwise
        // a fresh socket is opened.
        if (m_useSSL) {
            // Starting the handshake here makes certificate and TLS failures surface from connect
            // rather than at the first write.
            m_socket = m_ssf.createSocket(m_host, m_port);
            ((SSLSocket)m_socket).startHandshake();
        } else {
            m_socket = new java.net.Socket(m_host, m_port);
        }

        return m_socket;
    }

    /**
     * Close the socket used by this client if the socket exists.
    * If a socket does not exist one is not created.
     */
    public void close() {
        try {
            if (m_socket != null) {
                m_socket.close();
            }
        }
        catch (IOException ioe) {
        }
        // Cleared even if close failed, so the next connect opens a new socket; the close error is
        // dropped.
        m_socket = null;
    }

    /**
     * Create an SSL socket factory for this client.
     */
    protected SSLSocketFactory getSSLSocketFactory() throws IOException, GeneralSecurityException {
        //
        // First, create a key manager to get the client cert for the keystore
        //
        KeyManager[] kms = CustomKeyManager.getKeyManagers(m_keyStore, m_keyStorePW.toCharArray(),
                                                           m_certProvider, m_certExpireTolerance);

        // And then a trust manager to get the server certs
        TrustManager[] tms = CustomTrustManager.getTrustManagers(m_trustStore, m_trustStorePW);

        SSLContext context = SSLContext.getInstance("TLS");

        // A null SecureRandom makes the context use its default source.
        context.init(kms, tms, null);

        SSLSocketFactory ssf = context.getSocketFactory();
        return ssf;
    }
}
