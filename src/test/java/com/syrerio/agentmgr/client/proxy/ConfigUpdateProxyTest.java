package com.syrerio.agentmgr.client.proxy;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syrerio.agentmgr.resources.AgentOperationalStatus;
import com.syrerio.agentmgr.resources.EndpointDescription;
import com.syrerio.agentmgr.resources.StatusReport;
import com.syrerio.agentmgr.stub.AgentManagerStub;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;

import javax.net.SocketFactory;

import org.junit.Test;

public class ConfigUpdateProxyTest {

    @Test
    public void statusReportReachesTheManager() throws Exception {
        HttpServer manager = AgentManagerStub.start(0, null, null, null);
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(printed, true, "UTF-8"));
            ConfigUpdateProxy proxy = new ConfigUpdateProxy("wsdl/ConfigurationUpdate.wsdl", SocketFactory.getDefault(),
                "localhost", manager.getAddress().getPort(), "/agentmgr/ConfigurationUpdate");
            EndpointDescription ep = new EndpointDescription();
            ep.setEndpointID("EP-1");
            AgentOperationalStatus st = new AgentOperationalStatus();
            st.setStatus(AgentOperationalStatus.STATUS_STOPPED);
            assertNull(proxy.updateConfiguration(new StatusReport(StatusReport.STOP, new Date(), ep, null, st, null))
                .getExceptionType());
        } finally {
            System.setOut(stdout);
            manager.stop(0);
        }
        String out = printed.toString("UTF-8");
        assertTrue(out, out.contains("updateConfiguration: type stop,") && out.contains("endpoint EP-1")
                   && out.contains("status 7"));
    }
}
