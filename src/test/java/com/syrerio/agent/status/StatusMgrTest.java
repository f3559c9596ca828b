package com.syrerio.agent.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrerio.agent.AgentProcess;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Status reports of an agent in plain mode: a failed delivery is logged and the agent runs on;
 * the heartbeat and the stop report reach the manager once it is up.
 */
public class StatusMgrTest {
	private static final String[] PLAIN = { "-Dcom.syrerio.agent.net.secure=false" };

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void heartbeatAndStopReachTheManagerAfterAFailedStart() throws Exception {
		try (AgentProcess agent = new AgentProcess(tmp.getRoot())) {
			agent.set("status.heartbeat.frequency", "1");
			agent.start(PLAIN);
			assertTrue(agent.await("logs/msgAgent.log", "Id=\"BTC5019E\"", 30));
			assertEquals("The agent is alive.\n", agent.cli(PLAIN, "connector", "alive"));

			agent.startManager(false);
			assertTrue(agent.read("manager.txt"), agent.await("manager.txt", "type scheduled", 90));
			String scheduled = agent.read("manager.txt").split("type scheduled")[1].split("\n")[0];
			assertTrue(scheduled, scheduled.matches(".*, agent \\w+, endpoint \\w+ .*, status 5, last error \\w+.+"));

			agent.cli(PLAIN, "controller", "stop");
			assertTrue(agent.waitForExit(30));
			assertTrue(agent.read("manager.txt").contains("type stop"));
		}
	}
}
