/*
 * Makes the agent's keys first, then starts the manager process with them and only then the agent,
 * so the agent's reports find the manager listening. The test then reads CLI replies and the
 * manager's output in manager.txt, and ends with a restart.
 */
package com.syrerio.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The agent in secure mode (the default): the CLI client over SSL with the agent's keys, and the
 * status reports to the agent manager stand-in over SSL.
 */
public class SecureAgentTest {
	private static final String[] SECURE = {};

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void answersOverSSLReportsToTheManagerAndRestarts() throws Exception {
		try (AgentProcess agent = new AgentProcess(tmp.getRoot())) {
			agent.makeKeys();
			agent.startManager(true);
			agent.start(SECURE);

			assertTrue(agent.cli(SECURE, "cli", "list").contains("config\n"));
			assertEquals(agent.port + "\n", agent.cli(SECURE, "config", "getPort"));
			// A client forced into plain mode must get no service list from the agent, which runs
			// with its default settings; its output is shown if the check fails.
			String refused = agent.cli(new String[] { "-Dcom.syrerio.agent.net.secure=false" }, "cli", "list");
			assertFalse(refused, refused.contains("config"));

			assertTrue(agent.read("manager.txt"), agent.await("manager.txt", "type start", 30));
			String agentId = agent.read("config/agentId").trim();
			assertTrue(agent.read("manager.txt").contains("agent " + agentId + ", endpoint "));
			assertTrue(agent.read("manager.txt"), agent.read("manager.txt").contains("credentials CN=localhost"));

			assertEquals("The agent is restarting.\n", agent.cli(SECURE, "controller", "restart"));
			// A restart still ends this process, and the manager must have logged a stop report.
			assertTrue(agent.waitForExit(30));
			assertTrue(agent.read("manager.txt"), agent.read("manager.txt").contains("type stop"));
		}
	}
}
