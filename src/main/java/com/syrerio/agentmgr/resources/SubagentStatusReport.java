package com.syrerio.agentmgr.resources;

import java.io.Serializable;

/**
 * The status of a subagent, sent with the agent's own status report. The agent sends none.
 */
public class SubagentStatusReport implements Serializable {
}
