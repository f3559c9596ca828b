/*
 * Stands in for the agent manager server: the side of its ConfigurationUpdate web service that
 * receives the status and configuration reports of the agents. It decodes each posted SOAP request
 * with the client's own Serializer, prints what it received and answers with a success result.
 */
package com.syrerio.agentmgr.stub;

import com.syrerio.agentmgr.resources.AgentDescription;
import com.syrerio.agentmgr.resources.AgentOperationalStatus;
import com.syrerio.agentmgr.resources.EndpointDescription;
import com.syrerio.agentmgr.resources.StatusReport;
import com.syrerio.agentmgr.util.security.CustomKeyManager;
import com.syrerio.agentmgr.util.security.CustomTrustManager;
import com.syrerio.agentmgr.wsdl.util.RemoteResults;
import com.syrerio.agentmgr.wsdl.util.Serializer;
import com.syrerio.agentmgr.wsdl.util.WSDLOperationCache;
import com.syrerio.agentmgr.wsdl.util.X509SerializationHelper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

public class AgentManagerStub implements HttpHandler {
    private WSDLOperationCache m_cache = new WSDLOperationCache();
    private String m_portName;

    public AgentManagerStub() throws Exception {
        m_portName = m_cache.loadAsResource("wsdl/ConfigurationUpdate.wsdl").getPortName();
    }

    /**
     * Usage: AgentManagerStub port [keyRing password trustStore]
     */
    public static void main(String[] args) throws Exception {
        if (args.length != 1 && args.length != 4) {
            System.err.println("usage: AgentManagerStub port [keyRing password trustStore]");
            System.exit(1);
        }
        HttpServer server = (args.length == 1 ? start(Integer.parseInt(args[0]), null, null, null)
                             : start(Integer.parseInt(args[0]), args[1], args[2], args[3]));
        System.out.println("Agent manager stand-in listening on port " + server.getAddress().getPort()
                           + (args.length == 1 ? " (plain)" : " (SSL)"));
    }

    /**
     * Starts the stand-in on a port (0 for any free one): over SSL, asking for the client's
     * certificate, when a key ring is given (one password for it and the trust store), else plain.
     */
    public static HttpServer start(int port, String keyRing, String password, String trustStore) throws Exception {
        InetSocketAddress addr = new InetSocketAddress(port);
        HttpServer server;
        if (keyRing == null) {
            server = HttpServer.create(addr, 0);
        } else {
            final SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(CustomKeyManager.getKeyManagers(keyRing, password.toCharArray(), null, 0.0),
                     CustomTrustManager.getTrustManagers(trustStore, password), null);
            HttpsServer https = HttpsServer.create(addr, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ctx) {
                public void configure(HttpsParameters params) {
                    SSLParameters p = ctx.getDefaultSSLParameters();
                    p.setNeedClientAuth(true);
                    params.setSSLParameters(p);
                }
            });
            server = https;
        }
        server.createContext("/", new AgentManagerStub());
        server.start();
        return server;
    }

    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String reply;
        try {
            String msg = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String opName = Serializer.getOperationName(msg);
            Serializer sz = m_cache.lookupOperation(m_portName, opName);
            Object[] params = sz.decodeParameters(msg);
            if (params[0] instanceof StatusReport) {
                StatusReport r = (StatusReport) params[0];
                AgentDescription agent = r.getAgent();
                AgentOperationalStatus st = r.getStatus();
                System.out.println(opName + ": type " + r.getUpdateType() + ", time " + r.getReportTime()
                    + ", agent " + (agent == null ? null : agent.getAgentID())
                    + ", endpoint " + describe(r.getEndpoint())
                    + ", status " + (st == null ? null : st.getStatus())
                    + ", last error " + (st == null ? null : st.getLastError())
                    + ", credentials " + credentials(agent));
            } else {
                System.out.println(opName + ": type " + params[0] + ", time " + params[1]
                    + ", endpoint " + describe((EndpointDescription) params[2]));
            }
            reply = sz.encodeResults(new RemoteResults());
        } catch (Exception e) {
            status = 500;
            reply = e.toString();
            System.out.println("Bad request: " + reply);
        }
        byte[] b = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml");
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    /** The subject of the agent's certificate, or null when the description carries none. */
    private static String credentials(AgentDescription agent) throws Exception {
        return (agent == null || agent.getCredentials() == null ? null
                : X509SerializationHelper.makeCertificate(X509SerializationHelper.hexToByteArray(agent.getCredentials()))
                      .getSubjectX500Principal().getName());
    }

    private static String describe(EndpointDescription ep) {
        return (ep == null ? null : ep.getEndpointID() + " (" + ep.getLabel() + ")");
    }
}
