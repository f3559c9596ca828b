/*
 * Checks that server sockets from SecureHttpServerSocketFactory route each connection by its
 * request path. A path registered with registerPathHandler is given to that handler, and any other
 * connection comes out of accept with its request line still unread. The second test wraps the
 * agent's TLS factory from SocketServiceImpl, built from keys made in a temporary folder. It
 * checks that a client without a certificate of its own is refused while a certified client gets
 * through. send and firstLine exchange a bare HTTP request line in ISO-8859-1.
 */
package com.syrerio.agent.net;

import static org.junit.Assert.assertEquals;

import com.syrerio.agent.AgentProcess;
import com.syrerio.agent.utils.SocketServiceImpl;
import com.syrerio.agentmgr.util.security.CustomTrustManager;
import com.syrerio.agentmgr.util.security.DESEncrypter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.net.ServerSocketFactory;
import javax.net.ssl.SSLContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SecureHttpServerSocketFactoryTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    static Socket send(Socket s, String requestLine) throws IOException {
        // The empty line ends the header block, so the server has the whole request line without
        // waiting for more data.
        s.getOutputStream().write((requestLine + "\r\n\r\n").getBytes("ISO-8859-1"));
        s.getOutputStream().flush();
        return s;
    }

    static String firstLine(Socket s) throws IOException {
        // Builds a new reader on each call, and its buffer may hold bytes past the first line, so
        // each socket is read this way only once.
        return new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1")).readLine();
    }

    @Test
    public void registeredPathGoesToTheHandlerOthersToTheServer() throws Exception {
        SecureHttpServerSocketFactory f = new SecureHttpServerSocketFactory(ServerSocketFactory.getDefault());
        f.registerPathHandler("/osgi/socket", new SocketHandler() {
            public void handleSocket(Socket s, String path) throws Exception {
                // The handler receives the socket with the request line not yet consumed, as the
                // echoed "GET ..." line proves.
                s.getOutputStream().write(("handled " + path + " | " + firstLine(s) + "\n").getBytes("ISO-8859-1"));
            }
        });
        // Port 0 lets the system pick a free port.
        ServerSocket server = f.createServerSocket(0);
        try (Socket handled = send(new Socket("localhost", server.getLocalPort()), "GET /osgi/socket/x HTTP/1.0");
             Socket other = send(new Socket("localhost", server.getLocalPort()), "POST /ws/pid/y HTTP/1.0")) {
            // Only the POST connection comes out of accept; if the handled GET also reached it,
            // this first accept could return the wrong socket.
            Socket accepted = server.accept();
            assertEquals("POST /ws/pid/y HTTP/1.0", firstLine(accepted));
            assertEquals("handled /osgi/socket/x | GET /osgi/socket/x HTTP/1.0", firstLine(handled));
            accepted.close();
        } finally {
            server.close();
        }
    }

    @Test(timeout = 60000)
    public void secureServerRefusesAClientWithoutCertificate() throws Exception {
        // Cleared so that no value left by another test changes how the socket service builds its
        // factories.
        System.clearProperty("com.syrerio.agent.net.secure");
        File dir = tmp.getRoot();
        AgentProcess.makeKeys(dir, "keys.jks", "trust.jks", "secret");
        Properties props = new Properties();
        props.setProperty("SSL.KeyRing.Name", new File(dir, "keys.jks").getPath());
        props.setProperty("SSL.TrustStore.Name", new File(dir, "trust.jks").getPath());
        // The key ring password is given encrypted, in the same form EncrPwdInConfFile stores it.
        props.setProperty("SSL.KeyRing.PW", DESEncrypter.encrypt("secret"));
        SocketServiceImpl service = new SocketServiceImpl(props);

        final ServerSocket server = new SecureHttpServerSocketFactory(service.getServerSocketFactory()).createServerSocket(0);
        // accept blocks, so it runs on its own thread; the future yields the first socket the
        // server hands out.
        FutureTask<Socket> accept = new FutureTask<>(server::accept);
        new Thread(accept).start();
        try {
            // trusts the agent, but has no key of its own
            SSLContext noKey = SSLContext.getInstance("TLS");
            // A null key manager array means the client presents no certificate, although it
            // trusts the agent's.
            noKey.init(null, CustomTrustManager.getTrustManagers(props.getProperty("SSL.TrustStore.Name"), "secret"), null);
            Socket refused = noKey.getSocketFactory().createSocket("localhost", server.getLocalPort());
            try {
                // The TLS handshake may already fail during this write, so an IOException here is
                // expected.
                send(refused, "POST /refused HTTP/1.0");
            } catch (IOException expected) {
            }
            try (Socket client = send(service.getSocketFactory().createSocket("localhost", server.getLocalPort()),
                                      "POST /ws/pid/z HTTP/1.0")) {
                // The certified client's request is the first one accept returns, so the refused
                // connection never got through.
                assertEquals("POST /ws/pid/z HTTP/1.0", firstLine(accept.get(20, TimeUnit.SECONDS)));
            }
            try {
                // Either end of stream or an IOException shows the server dropped the refused
                // connection.
                assertEquals(-1, refused.getInputStream().read());
            } catch (IOException expected) {
            }
            refused.close();
        } finally {
            server.close();
        }
    }
}
