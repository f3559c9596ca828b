/*
 * Checks that the Serializer that WSDLOperationCache gives for an operation of the
 * ConfigurationUpdate WSDL turns parameters and results into a message and back without loss.
 * lookup loads the WSDL as a resource on each call and picks the operation by the WSDL's port
 * name. The tests cover a deeply nested StatusReport, the ordered parts of
 * updateManagerConfiguration, and the way RemoteResults carries the manager's exception back.
 */
package com.syrerio.agentmgr.wsdl.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.syrerio.agentmgr.resources.AgentAccessPoint;
import com.syrerio.agentmgr.resources.AgentDescription;
import com.syrerio.agentmgr.resources.AgentOperationalStatus;
import com.syrerio.agentmgr.resources.EndpointDescription;
import com.syrerio.agentmgr.resources.ErrorMessage;
import com.syrerio.agentmgr.resources.IDResetException;
import com.syrerio.agentmgr.resources.IPInfo;
import com.syrerio.agentmgr.resources.OSGiBundleDescription;
import com.syrerio.agentmgr.resources.StatusReport;

import java.util.Date;

import org.junit.Test;

public class SerializerTest {

    private static Serializer lookup(String opName) throws Exception {
        WSDLOperationCache cache = new WSDLOperationCache();
        return cache.lookupOperation(cache.loadAsResource("wsdl/ConfigurationUpdate.wsdl").getPortName(), opName);
    }

    @Test
    public void statusReportSurvivesRoundTrip() throws Exception {
        // A fixed time with milliseconds, so the round trip has to keep millisecond precision.
        Date now = new Date(1234567890123L);
        EndpointDescription ep = new EndpointDescription();
        ep.setEndpointID("0A1B");
        ep.setOsType(EndpointDescription.OS_TYPE_LINUX);
        IPInfo ip = new IPInfo();
        // An IPv6 address with colons here, and a bundle name with XML markup characters below,
        // must come back unchanged.
        ip.setIpAddress("fe80::1");
        ip.setIpAddressType(IPInfo.V6_ADDRESS);
        ep.setReportedIPAddress(new IPInfo[] { ip });
        AgentAccessPoint ap = new AgentAccessPoint();
        ap.setProtocol(AgentAccessPoint.PROTOCOL_SSL);
        ap.setContactPort(9510);
        ap.setClientAuth(true);
        OSGiBundleDescription b = new OSGiBundleDescription();
        b.setBundleID(7L);
        b.setName("a <b> & c");
        // Several arguments are null, and the asserts expect getLabel in particular to come back
        // null.
        AgentDescription agent = new AgentDescription("agent-1", "hex", 1, 1, 2, 3, now, null, "v", "17", null,
            null, new AgentAccessPoint[] { ap }, new OSGiBundleDescription[] { b });
        ErrorMessage em = new ErrorMessage();
        em.setMessageID("BTC1000E");
        em.setSeverity(3);
        AgentOperationalStatus st = new AgentOperationalStatus(now, AgentOperationalStatus.STATUS_RUNNING,
            null, null, null, null, now, null, em);
        st.setLastSuccessfulContactID("00ff10");

        Serializer sz = lookup("updateConfiguration");
        // Encodes and decodes one StatusReport with no subagent reports; the decoded parts come
        // back in order, so the report is element 0.
        Object[] params = sz.decodeParameters(sz.encodeParameters(new Object[] {
            new StatusReport(StatusReport.START, now, ep, agent, st, null) }));

        StatusReport r = (StatusReport) params[0];
        assertEquals(StatusReport.START, r.getUpdateType());
        assertEquals(now, r.getReportTime());
        assertNull(r.getSubagentReports());
        assertEquals("0A1B", r.getEndpoint().getEndpointID());
        assertEquals(EndpointDescription.OS_TYPE_LINUX, r.getEndpoint().getOsType());
        assertEquals("fe80::1", r.getEndpoint().getReportedIPAddress()[0].getIpAddress());
        assertEquals(IPInfo.V6_ADDRESS, r.getEndpoint().getReportedIPAddress()[0].getIpAddressType());
        assertEquals("agent-1", r.getAgent().getAgentID());
        assertEquals(now, r.getAgent().getInstallDate());
        assertNull(r.getAgent().getLabel());
        // Arrays of nested beans come back as typed arrays, and the int port and the boolean flag
        // keep their values.
        AgentAccessPoint ap2 = r.getAgent().getAgentAccessPoints()[0];
        assertEquals(AgentAccessPoint.PROTOCOL_SSL, ap2.getProtocol());
        assertEquals(9510, ap2.getContactPort());
        assertEquals(true, ap2.isClientAuth());
        assertEquals(7L, r.getAgent().getInstalledBundles()[0].getBundleID());
        assertEquals("a <b> & c", r.getAgent().getInstalledBundles()[0].getName());
        assertEquals(AgentOperationalStatus.STATUS_RUNNING, r.getStatus().getStatus());
        assertEquals("00ff10", r.getStatus().getLastSuccessfulContactID());
        assertEquals("BTC1000E", r.getStatus().getLastError().getMessageID());
        assertEquals(3, r.getStatus().getLastError().getSeverity());
    }

    @Test
    public void managerConfigurationPartsKeepTheirOrder() throws Exception {
        Date now = new Date();
        Serializer sz = lookup("updateManagerConfiguration");
        // A string, a date and two nulls; assertArrayEquals checks both order and values, so the
        // null parts must keep their places.
        Object[] params = sz.decodeParameters(sz.encodeParameters(new Object[] { "managerUpdate", now, null, null }));
        assertArrayEquals(new Object[] { "managerUpdate", now, null, null }, params);
    }

    @Test
    public void replyCarriesTheManagersError() throws Exception {
        Serializer sz = lookup("updateConfiguration");
        // A result with no exception type decodes to a RemoteResults whose formatException returns
        // without throwing.
        RemoteResults ok = (RemoteResults) sz.decodeResults(sz.encodeResults(new RemoteResults()));
        ok.formatException();

        RemoteResults err = new RemoteResults();
        err.setExceptionType(IDResetException.class.getName());
        err.setExceptionMessage("reset");
        try {
            ((RemoteResults) sz.decodeResults(sz.encodeResults(err))).formatException();
            fail("no exception");
        } catch (IDResetException e) {
            assertEquals("reset", e.getMessage());
        }
        // a reply to another operation, such as a fault, is not taken as this one's result
        try {
            // Results encoded for updateManagerConfiguration make the updateConfiguration
            // serializer throw AgentMgrCommException.
            sz.decodeResults(lookup("updateManagerConfiguration").encodeResults(new RemoteResults()));
            fail("no exception");
        } catch (AgentMgrCommException e) {
        }
    }
}
