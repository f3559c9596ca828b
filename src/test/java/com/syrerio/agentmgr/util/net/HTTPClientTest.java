/*
 * Sends an encoded updateConfiguration request over SSL with a client certificate to an
 * AgentManagerStub and checks the reply. AgentProcess.makeKeys writes a key ring and a trust
 * store, both protected by PW, into the temporary folder. The same two files are handed to both
 * the stub and the HTTPClient. The Serializer from the WSDL cache encodes the request body and
 * decodes the reply.
 */
package com.syrerio.agentmgr.util.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syrerio.agent.AgentProcess;
import com.syrerio.agentmgr.resources.StatusReport;
import com.syrerio.agentmgr.stub.AgentManagerStub;
import com.syrerio.agentmgr.wsdl.util.RemoteResults;
import com.syrerio.agentmgr.wsdl.util.Serializer;
import com.syrerio.agentmgr.wsdl.util.WSDLOperationCache;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HTTPClientTest {
    private static final String PW = "changeit1";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void postsOverSSLWithClientCertificate() throws Exception {
        AgentProcess.makeKeys(tmp.getRoot(), "keyring.jks", "trust.jks", PW);
        String keyRing = new File(tmp.getRoot(), "keyring.jks").getPath();
        String trust = new File(tmp.getRoot(), "trust.jks").getPath();

        WSDLOperationCache cache = new WSDLOperationCache();
        // The operation is looked up by the port name of the loaded WSDL, so the body is encoded
        // as that service description defines it.
        Serializer sz = cache.lookupOperation(cache.loadAsResource("wsdl/ConfigurationUpdate.wsdl").getPortName(),
                                              "updateConfiguration");
        HttpServer manager = AgentManagerStub.start(0, keyRing, PW, trust);
        try {
            HTTPClient client = new HTTPClient("localhost", manager.getAddress().getPort(), keyRing, trust, PW, "agent");
            HTTPResponse resp = client.post("/agentmgr/ConfigurationUpdate", sz.encodeParameters(new Object[] {
                new StatusReport(StatusReport.SCHEDULED, new Date(), null, null, null, null) }));
            // Closed before the asserts, because the test expects resp to keep its status and body
            // after the client is closed.
            client.close();
            assertEquals(HTTPResponse.STATUS_OK, resp.getStatusCode());
            // A null exception type in the decoded RemoteResults means the manager reported no
            // error.
            assertNull(((RemoteResults) sz.decodeResults(resp.getBody())).getExceptionType());
        } finally {
            manager.stop(0);
        }
    }
}
