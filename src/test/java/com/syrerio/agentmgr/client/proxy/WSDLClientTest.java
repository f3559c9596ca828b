/*
 * Exercises WSDLClient.invoke on the updateConfiguration operation with bad arguments and canned
 * HTTP replies. invokeError makes one call that must fail and returns the message of an exception
 * whose class is exactly AgentMgrCommException, not a subclass. OneReplyServer supplies the fixed
 * reply bytes on a free port.
 */
package com.syrerio.agentmgr.client.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.syrerio.agentmgr.resources.CallInvocationException;
import com.syrerio.agentmgr.util.net.OneReplyServer;
import com.syrerio.agentmgr.wsdl.util.AgentMgrCommException;

import javax.net.SocketFactory;

import org.junit.Test;

public class WSDLClientTest {
    private static final String WSDL = "wsdl/ConfigurationUpdate.wsdl";
    /**
     * One null parameter, matching the single StatusReport that updateConfiguration takes in the
     * other tests.
     */
    private static final Object[] PARAMS = { null };

    private static String invokeError(String host, int port) throws Exception {
        try {
            new WSDLClient(WSDL, SocketFactory.getDefault(), host, port, "/cu").invoke("updateConfiguration", PARAMS);
            fail("no exception");
        } catch (AgentMgrCommException e) {
            assertEquals(AgentMgrCommException.class, e.getClass());
            return e.getMessage();
        }
        // Not reached, because fail always throws, but Java cannot see that and still needs a
        // return here.
        return null;
    }

    @Test
    public void rejectsMissingHostAndPort() throws Exception {
        // A null host and port 0 are each rejected with their own message.
        assertEquals("Null host name", invokeError(null, 1));
        assertEquals("Invalid port", invokeError("localhost", 0));
    }

    @Test
    public void reportsStatusAndBodyOfNon200Reply() throws Exception {
        try (OneReplyServer server = new OneReplyServer("HTTP/1.1 500 Server Error\r\nContent-Length: 4\r\n\r\noops")) {
            // The message joins the status code and the body with one space, so status 500 with
            // the 4-byte body oops gives 500 oops.
            assertEquals("500 oops", invokeError("localhost", server.getPort()));
        }
    }

    /**
     * A 200 reply with Content-Length 0 has nothing to decode, so invoke is expected to throw
     * CallInvocationException rather than the communication exception.
     */
    @Test(expected = CallInvocationException.class)
    public void rejectsEmptyBody() throws Exception {
        try (OneReplyServer server = new OneReplyServer("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n")) {
            new WSDLClient(WSDL, SocketFactory.getDefault(), "localhost", server.getPort(), "/cu")
                .invoke("updateConfiguration", PARAMS);
        }
    }
}
