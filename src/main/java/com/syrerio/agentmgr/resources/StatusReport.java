package com.syrerio.agentmgr.resources;

import java.io.Serializable;
import java.util.Date;

/**
 * A status report of an agent to the agent manager: why it is sent, when, and the endpoint, agent
 * and status it describes.
 */
public class StatusReport implements Serializable {
    /** The agent has started. */
    public static final String START = "start";
    /** The agent is stopping. */
    public static final String STOP = "stop";
    /** The heartbeat. */
    public static final String SCHEDULED = "scheduled";
    /** A bundle was installed. */
    public static final String INSTALLED = "installed";
    /** A bundle was started. */
    public static final String BUNDLE_STARTED = "bundleStarted";
    /** A bundle was stopped. */
    public static final String BUNDLE_STOPPED = "bundleStopped";
    /** A bundle was updated. */
    public static final String BUNDLE_UPDATED = "bundleUpdated";
    /** A bundle was uninstalled. */
    public static final String UNINSTALLED = "uninstalled";

    private String updateType;
    private Date reportTime;
    private EndpointDescription endpoint;
    private AgentDescription agent;
    private AgentOperationalStatus status;
    private SubagentStatusReport[] subagentReports;

    public StatusReport() {
    }

    public StatusReport(String updateType, Date reportTime, EndpointDescription endpoint,
                        AgentDescription agent, AgentOperationalStatus status,
                        SubagentStatusReport[] subagentReports) {
        this.updateType = updateType;
        this.reportTime = reportTime;
        this.endpoint = endpoint;
        this.agent = agent;
        this.status = status;
        this.subagentReports = subagentReports;
    }

    public String getUpdateType() {
        return updateType;
    }

    public void setUpdateType(String updateType) {
        this.updateType = updateType;
    }

    public Date getReportTime() {
        return reportTime;
    }

    public void setReportTime(Date reportTime) {
        this.reportTime = reportTime;
    }

    public EndpointDescription getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(EndpointDescription endpoint) {
        this.endpoint = endpoint;
    }

    public AgentDescription getAgent() {
        return agent;
    }

    public void setAgent(AgentDescription agent) {
        this.agent = agent;
    }

    public AgentOperationalStatus getStatus() {
        return status;
    }

    public void setStatus(AgentOperationalStatus status) {
        this.status = status;
    }

    public SubagentStatusReport[] getSubagentReports() {
        return subagentReports;
    }

    public void setSubagentReports(SubagentStatusReport[] subagentReports) {
        this.subagentReports = subagentReports;
    }
}
