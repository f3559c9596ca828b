/*
 * Checks that RegistryUpdateClient sends a manager-configuration report to the manager named by
 * its Config properties, and refuses when those properties are absent. Each test builds its client
 * through client(), which points the GUID file property at the temporary folder before the client
 * exists and then calls initialize with the default socket factory. The first test starts an
 * AgentManagerStub on a free port and reads what the call leaves on System.out.
 */
package com.syrerio.agentmgr.client;

import static org.junit.Assert.assertTrue;

import com.syrerio.agentmgr.resources.GUIDHelper;
import com.syrerio.agentmgr.resources.ManagerDescription;
import com.syrerio.agentmgr.stub.AgentManagerStub;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Properties;

import javax.net.SocketFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RegistryUpdateClientTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private RegistryUpdateClient client(Properties env) throws Exception {
        // Set before the client is built, so the host id file the client reads or writes sits in
        // this test's temporary folder.
        System.setProperty("com.syrerio.srm.guid.file", new File(tmp.getRoot(), "host.guid").getPath());
        RegistryUpdateClient client = new RegistryUpdateClient();
        client.initialize(SocketFactory.getDefault(), env);
        return client;
    }

    @Test
    public void managerConfigurationReachesTheManager() throws Exception {
        // Port 0 lets the system choose a free port, and the real port is read back from
        // getAddress for Config.Server.Port. No key ring, password or trust store is passed here,
        // unlike HTTPClientTest, which passes all three.
        HttpServer manager = AgentManagerStub.start(0, null, null, null);
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            Properties env = new Properties();
            env.setProperty("Config.Server.Host", "localhost");
            env.setProperty("Config.Server.Port", String.valueOf(manager.getAddress().getPort()));
            env.setProperty("Config.URI", "/agentmgr/ConfigurationUpdate");
            RegistryUpdateClient client = client(env);
            // Output is redirected only after the client is built, so only what
            // reportManagerConfiguration leads to is captured. Autoflush true means the bytes are
            // complete when they are read after the call.
            System.setOut(new PrintStream(printed, true, "UTF-8"));
            client.reportManagerConfiguration("managerChanged", new ManagerDescription());
        } finally {
            // Restores standard output and stops the server even when the call throws, so a
            // failure here does not swallow later output or leave the server running.
            System.setOut(stdout);
            manager.stop(0);
        }
        String out = printed.toString("UTF-8");
        // The endpoint printed must be the host id that GUIDHelper gives, which ties the report to
        // the GUID file set up in client().
        assertTrue(out, out.startsWith("updateManagerConfiguration: type managerChanged,")
                   && out.contains("endpoint " + GUIDHelper.getHostId()));
    }

    /**
     * With no host, port or URI properties the client is expected to throw NotRegisteredException.
     */
    @Test(expected = NotRegisteredException.class)
    public void missingManagerSettingsMeanNotRegistered() throws Exception {
        client(new Properties()).reportManagerConfiguration("managerChanged", new ManagerDescription());
    }
}
