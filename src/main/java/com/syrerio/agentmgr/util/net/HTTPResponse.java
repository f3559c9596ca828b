package com.syrerio.agentmgr.util.net;

import java.io.IOException;
import java.net.ProtocolException;
import java.net.Socket;
import java.util.Map;

/**
 * An HTTP response read from a socket, which stays open.
 */
public class HTTPResponse extends HTTPMessage {
    public static final int STATUS_OK = 200;

    private int m_statusCode;

    /**
     * Reads the status line, the headers and the body of a response.
     */
    public HTTPResponse(Socket socket) throws IOException {
        read(socket.getInputStream());
    }

    public int getStatusCode() {
        return m_statusCode;
    }

    public String getBody() {
        return m_body;
    }

    protected String buildHeader() {
        StringBuffer header = new StringBuffer();
        for (Map.Entry<String, String> h : m_headers.entrySet()) {
            header.append(h.getKey() + ":" + h.getValue() + "\r\n");
        }
        return header.append("\r\n").toString();
    }

    /**
     * Parses a status line such as "HTTP/1.1 200 OK".
     */
    void parseStartLine(String startLine) throws IOException {
        String[] parts = startLine.split(" ", 3);
        try {
            m_statusCode = Integer.parseInt(parts[1]);
        } catch (RuntimeException e) {
            throw new ProtocolException("Bad HTTP status line: " + startLine);
        }
    }
}
