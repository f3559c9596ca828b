package com.syrerio.agentmgr.util.net;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Test helper: on a free port, answers one connection with fixed bytes, then reads until the
 * client closes.
 */
public class OneReplyServer implements Closeable {
    private final ServerSocket m_server = new ServerSocket(0);

    public OneReplyServer(final String reply) throws IOException {
        Thread t = new Thread() {
            public void run() {
                try (Socket s = m_server.accept()) {
                    s.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
                    InputStream in = s.getInputStream();
                    while (in.read() >= 0) {
                    }
                } catch (IOException e) {
                    // the test fails on the client side
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return m_server.getLocalPort();
    }

    public void close() throws IOException {
        m_server.close();
    }
}
