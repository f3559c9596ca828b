/*
 * Boots an embedded OSGi framework once for the class, in plain mode, keeping its storage, base
 * directory and message catalog in a class-wide temporary folder. Setup installs the web service
 * bundle from a folder holding only a manifest, registers an echo service that is also a socket
 * handler, the service bridge and a server socket factory routing /osgi/socket, then starts the
 * web service server. The first three tests call that server over the port. The last three stop
 * the server or its bundle, run connector parts themselves on a new port, and in finally restart
 * the server on another new port so later tests find it running.
 */
package com.syrerio.agent.connector.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.pvcws.osgi.proxy.wsj2me.AgtServerService;
import com.syrerio.agent.configurator.ConfigurationService;
import com.syrerio.agent.connector.client.OSGIServiceProxyFactory;
import com.syrerio.agent.connector.common.CLIService;
import com.syrerio.agent.connector.common.OSGIServiceBridge;
import com.syrerio.agent.log.LogMgr;
import com.syrerio.agent.net.SecureHttpServerSocketFactory;
import com.syrerio.agent.net.SocketHandler;
import com.syrerio.agent.utils.SocketService;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;
import javax.net.ssl.SSLServerSocketFactory;

import org.apache.felix.framework.FrameworkFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.launch.Framework;

/**
 * The connector's parts inside an embedded framework, in plain mode.
 */
public class ConnectorFrameworkTest {

    /**
     * Static because setup runs once per class and every test uses the same framework, context,
     * server and port.
     */
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    static Framework framework;
    static BundleContext bc;
    static AgtServerService server;
    static int port;

    public interface Echo { String echo(String s); }

    /**
     * One object answers both the proxy calls and the socket path; a null text throws so the proxy
     * test can check that the exception type and message come back.
     */
    public static class EchoImpl implements Echo, SocketHandler {
        public String echo(String s) {
            if (s == null) throw new IllegalArgumentException("no text");
            return "echo " + s;
        }
        /**
         * Writes only this text, so the reply a test compares is exactly "handled " followed by
         * the path.
         */
        public void handleSocket(Socket s, String path) throws Exception {
            s.getOutputStream().write(("handled " + path).getBytes("ISO-8859-1"));
        }
    }

    /**
     * The class name becomes the service.pid of the echo, bridge and socket services.
     */
    static Hashtable pid(Class c) {
        Hashtable props = new Hashtable();
        props.put("service.pid", c.getName());
        return props;
    }

    @BeforeClass
    public static void startFramework() throws Exception {
        // a message catalog in the base directory, for the text of BTC4035E
        File nls = new File(tmp.getRoot(), "nls/com/syrerio/agent/log");
        nls.mkdirs();
        try (FileWriter w = new FileWriter(new File(nls, "coreMsgs.properties"))) {
            w.write("BTC4035E=No method {1} in service {0}\n");
        }
        // These properties must be set before the framework and server start: the catalog is found
        // under the base directory and the server reads its port from the property set below.
        System.setProperty("com.syrerio.agent.BaseDirectory", tmp.getRoot().getPath());
        System.setProperty("com.syrerio.agent.net.secure", "false");
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        System.setProperty("com.ibm.pvcws.port.secure", String.valueOf(port));

        Map<String, String> config = new HashMap<>();
        config.put(Constants.FRAMEWORK_STORAGE, tmp.newFolder("felix").getPath());
        // Bundles load through the framework's class loader and the listed packages are
        // boot-delegated, so the bundle and this test share the classes of the test class path and
        // the cast to AgtServerService works.
        config.put(Constants.FRAMEWORK_BUNDLE_PARENT, Constants.FRAMEWORK_BUNDLE_PARENT_FRAMEWORK);
        config.put(Constants.FRAMEWORK_BOOTDELEGATION, "com.syrerio, com.syrerio.*, com.ibm, com.ibm.*");
        framework = new FrameworkFactory().newFramework(config);
        framework.start();
        bc = framework.getBundleContext();

        // The activator named in the manifest is on the test class path; the reference: URL
        // installs the folder in place.
        File bundle = tmp.newFolder("ws");
        new File(bundle, "META-INF").mkdir();
        try (FileWriter w = new FileWriter(new File(bundle, "META-INF/MANIFEST.MF"))) {
            w.write("Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: ws\n"
                    + "Bundle-Activator: com.ibm.pvcws.osgi.proxy.wsj2me.AgtServerActivator\n\n");
        }
        bc.installBundle("reference:" + bundle.toURI()).start();

        EchoImpl echo = new EchoImpl();
        // Registered under both interfaces so the one object serves the proxy and the socket path
        // handler.
        bc.registerService(new String[] { Echo.class.getName(), SocketHandler.class.getName() }, echo, pid(Echo.class));
        OSGIServiceBridge bridge = new OSGIServiceBridgeImpl(bc);
        bc.registerService(OSGIServiceBridge.class.getName(), bridge, pid(OSGIServiceBridge.class));
        SecureHttpServerSocketFactory ssf = new SecureHttpServerSocketFactory(ServerSocketFactory.getDefault());
        ssf.registerPathHandler("/osgi/socket", new OSGIServiceSocketPathHandler(bc, bridge));
        bc.registerService(SSLServerSocketFactory.class.getName(), ssf, null);
        // The bundle's activator registered the server service when the bundle started above, so
        // the lookup finds it.
        server = (AgtServerService) bc.getService(bc.getServiceReference(AgtServerService.class.getName()));
        server.startServer();
    }

    @AfterClass
    public static void stopFramework() throws Exception {
        // The server stops before the framework, and the properties are cleared so other test
        // classes in this JVM do not inherit plain mode or this port.
        server.stopServer();
        framework.stop();
        framework.waitForStop(10000);
        System.clearProperty("com.syrerio.agent.BaseDirectory");
        System.clearProperty("com.syrerio.agent.net.secure");
        System.clearProperty("com.ibm.pvcws.port.secure");
    }

    @Test
    public void invokeCallsTheServiceMethodOrThrowsWithoutIt() throws Exception {
        Class[] signature = { String.class };
        // invoke looks the service up by name and calls the method with this signature; a missing
        // method and an unknown service name both throw NoSuchMethodException, the first with the
        // BTC4035E text from the catalog written in setup.
        assertEquals("echo a", OSGIServiceUtils.invoke(bc, Echo.class.getName(), "echo", new Object[] { "a" }, signature));
        try {
            OSGIServiceUtils.invoke(bc, Echo.class.getName(), "shout", new Object[] { "a" }, signature);
            fail();
        } catch (NoSuchMethodException e) {
            assertEquals("No method shout in service " + Echo.class.getName(), e.getMessage());
        }
        try {
            OSGIServiceUtils.invoke(bc, "no.such.Service", "echo", new Object[] { "a" }, signature);
            fail();
        } catch (NoSuchMethodException e) {
        }
    }

    @Test(timeout = 60000)
    public void proxyCallsTheServiceOfThePid() throws Throwable {
        String services = Arrays.toString(OSGIServiceProxyFactory.listOSGIServices("localhost", port));
        assertTrue(services, services.contains(Echo.class.getName()));

        Echo echo = (Echo) OSGIServiceProxyFactory.getProxy("localhost", port, Echo.class);
        assertEquals("echo b", echo.echo("b"));
        try {
            // The exception thrown on the server side reaches the caller with its type and
            // message.
            echo.echo(null);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("no text", e.getMessage());
        }
        // No CLIService is registered in this framework, so the call fails with a RemoteException
        // naming the interface.
        try {
            ((CLIService) OSGIServiceProxyFactory.getProxy("localhost", port, CLIService.class))
                .handleCLIRequest("cli", "list", new String[0], null);
            fail();
        } catch (RemoteException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(CLIService.class.getName()));
        }
    }

    @Test(timeout = 60000)
    public void socketPathGoesToTheNamedSocketHandler() throws Exception {
        assertEquals("handled /osgi/socket/" + SocketHandler.class.getName(), request("/osgi/socket/" + SocketHandler.class.getName()));
        assertTrue(request("/osgi/socket/no.Such").startsWith("HTTP/1.0 404"));
    }

    static String request(String path) throws Exception {
        try (Socket s = new Socket("localhost", port)) {
            // One HTTP/1.0 request line and an empty header block; readAllBytes returns the whole
            // reply once the connection closes.
            s.getOutputStream().write(("GET " + path + " HTTP/1.0\r\n\r\n").getBytes("ISO-8859-1"));
            return new String(s.getInputStream().readAllBytes(), "ISO-8859-1");
        }
    }

    // The connector's own life. A closed server's port may stay taken a while, so each server
    // start below takes a new port.

    @Test(timeout = 60000)
    public void stoppingTheBundleStopsTheConnectorServices() throws Exception {
        // With the shared server stopped and a new port set, the activator runs the connector
        // itself; one CLIService registration and a working socket path show it started, and stop
        // must remove the registration.
        server.stopServer();
        newPort();
        ServiceRegistration socketService = registerSocketService();
        try {
            ConnectorActivator activator = new ConnectorActivator();
            activator.start(bc);
            assertEquals(1, registered(CLIService.class));
            assertEquals("handled /osgi/socket/" + SocketHandler.class.getName(), request("/osgi/socket/" + SocketHandler.class.getName()));
            activator.stop(bc);
            assertEquals(0, registered(CLIService.class));
        } finally {
            socketService.unregister();
            // Another new port, since the one just used may still be taken, before the shared
            // server starts again for later tests.
            newPort();
            server.startServer();
        }
    }

    @Test(timeout = 60000)
    public void socketServiceRegisteredAgainStartsTheConnectorOnce() throws Exception {
        server.stopServer();
        newPort();
        // The connector is a service listener, which is why finally removes it from the context
        // before stopping it.
        ConnectorServiceImpl connector = new ConnectorServiceImpl(bc, LogMgr.getEndpointLogger("logger.core"), LogMgr.getEndpointTracer("tracer.core"));
        ServiceRegistration socketService = registerSocketService();
        try {
            assertEquals(1, registered(CLIService.class));
            socketService.unregister();
            newPort();
            // After the socket service goes away and comes back on a new port there must still be
            // exactly one CLIService, and the socket path must answer on the new port.
            socketService = registerSocketService();
            assertEquals(1, registered(CLIService.class));
            assertEquals("handled /osgi/socket/" + SocketHandler.class.getName(), request("/osgi/socket/" + SocketHandler.class.getName()));
        } finally {
            bc.removeServiceListener(connector);
            connector.stop();
            socketService.unregister();
            newPort();
            server.startServer();
        }
    }

    @Test(timeout = 60000)
    public void webServiceServerRegisteredLaterIsStarted() throws Exception {
        // Stopping the bundle unregisters the server, so the connector starts without one; the
        // socket path answering after the bundle starts again shows the connector started the new
        // server without the test calling startServer.
        Bundle ws = bc.getServiceReference(AgtServerService.class.getName()).getBundle();
        ws.stop();
        newPort();
        ServiceRegistration socketService = registerSocketService();
        ConnectorServiceImpl connector = null;
        try {
            connector = new ConnectorServiceImpl(bc, LogMgr.getEndpointLogger("logger.core"), LogMgr.getEndpointTracer("tracer.core"));
            assertEquals(1, registered(CLIService.class));
            ws.start();
            assertEquals("handled /osgi/socket/" + SocketHandler.class.getName(), request("/osgi/socket/" + SocketHandler.class.getName()));
        } finally {
            if (connector != null)
                connector.stop();
            socketService.unregister();
            ws.start();
            // Starting the bundle registered a new server service, so the static field is
            // refreshed before it starts on a new port.
            server = (AgtServerService) bc.getService(bc.getServiceReference(AgtServerService.class.getName()));
            newPort();
            server.startServer();
        }
    }

    /** A free port as the agent's port and the web service server's. */
    static void newPort() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The agent's configured port and the server's port property are set to the same value so
        // that both sides use it.
        ConfigurationService.getProperties().setProperty("ep.port", String.valueOf(port));
        System.setProperty("com.ibm.pvcws.port.secure", String.valueOf(port));
    }

    /** A plain socket service with the pid the connector waits for. */
    static ServiceRegistration registerSocketService() {
        return bc.registerService(SocketService.class.getName(), new SocketService() {
            public ServerSocketFactory getServerSocketFactory() { return ServerSocketFactory.getDefault(); }
            public SocketFactory getSocketFactory() { return SocketFactory.getDefault(); }
        }, pid(SocketService.class));
    }

    static int registered(Class c) throws Exception {
        // getServiceReferences gives null, not an empty array, when nothing matches, and that
        // counts as zero.
        Object[] refs = bc.getServiceReferences(c.getName(), null);
        return refs == null ? 0 : refs.length;
    }
}
