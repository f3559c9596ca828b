/*
 * Checks that HTTPResponse, read from a socket connected to OneReplyServer, parses the status line
 * and takes the body either by Content-Length or by chunked encoding. The server keeps the
 * connection open after its reply, so the body has to end at the stated length or at the last
 * chunk, not at end of stream.
 */
package com.syrerio.agentmgr.util.net;

import static org.junit.Assert.assertEquals;

import java.net.Socket;

import org.junit.Test;

public class HTTPResponseTest {

    private static HTTPResponse read(String reply) throws Exception {
        try (OneReplyServer server = new OneReplyServer(reply);
             Socket s = new Socket("localhost", server.getPort())) {
            return new HTTPResponse(s);
        }
    }

    @Test
    public void readsBodyByContentLength() throws Exception {
        // the length counts UTF-8 bytes; the reply stays open after the body
        HTTPResponse r = read("HTTP/1.1 404 Not Found\r\nContent-Type: text/xml\r\nContent-Length: 6\r\n\r\nn\u00e4chste");
        assertEquals(404, r.getStatusCode());
        // nächste takes 8 bytes in UTF-8 because ä takes two, so 6 bytes give n, ä, c, h and s.
        assertEquals("n\u00e4chs", r.getBody());
    }

    @Test
    public void readsChunkedBody() throws Exception {
        // Chunk sizes are hex, so A is the 10 bytes of " chunked!!". The ;ext=1 extension, the 0
        // last chunk and the trailer must be skipped, and the Chunked spelling shows the header
        // value is matched regardless of case.
        HTTPResponse r = read("HTTP/1.1 200 OK\r\nTransfer-Encoding: Chunked\r\n\r\n"
                              + "5\r\nhello\r\nA;ext=1\r\n chunked!!\r\n0\r\nX-Trailer: t\r\n\r\n");
        assertEquals(HTTPResponse.STATUS_OK, r.getStatusCode());
        assertEquals("hello chunked!!", r.getBody());
    }
}
