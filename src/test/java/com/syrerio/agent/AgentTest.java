/*
 * Starts one agent in plain mode from a copy of the image and checks it only from outside: its
 * files, replies of separate CLI client processes (each ending in a newline) and one service
 * listing made from this JVM. All checks share the one running agent, so they run as a single
 * test, and the stop command comes last.
 */
package com.syrerio.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrerio.agent.connector.client.OSGIServiceProxyFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The agent started from a copy of the image in plain mode, reached by the CLI client.
 */
public class AgentTest {
	private static final String[] PLAIN = { "-Dcom.syrerio.agent.net.secure=false" };

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void startsAnswersEveryProviderAndStops() throws Throwable {
		try (AgentProcess agent = new AgentProcess(tmp.getRoot())) {
			// Sixteen 0xff bytes go into the file that AgentProcess names to the agent through
			// -Dcom.syrerio.srm.guid.file, so the check below can tell whether the agent rewrote
			// it.
			byte[] oem = new byte[16];
			Arrays.fill(oem, (byte) 0xff);
			File guid = new File(agent.base, "host.guid");
			Files.write(guid.toPath(), oem);
			agent.start(PLAIN);

			assertTrue(new File(agent.base, "logs/msgAgent.log").exists());
			assertTrue(new File(agent.base, "logs/SystemOut.log").exists());
			assertTrue(new File(agent.base, "logs/SystemErr.log").exists());
			assertTrue(agent.read("config/endpoint.properties").contains("status.timeStarted="));

			// The reply has one service name per line; trim drops the last newline so split makes
			// no empty entry, and containsAll lets other services be listed too.
			List<String> services = Arrays.asList(agent.cli(PLAIN, "cli", "list").trim().split("\n"));
			assertTrue(services.containsAll(Arrays.asList("cli", "config", "id", "connector", "controller")));
			assertTrue(agent.cli(PLAIN, "cli", "help").contains("list - "));
			assertEquals("The agent is alive.\n", agent.cli(PLAIN, "connector", "alive"));

			assertEquals(agent.port + "\n", agent.cli(PLAIN, "config", "getConfig", "ep.port"));
			assertEquals(agent.port + "\n", agent.cli(PLAIN, "config", "getPort"));
			assertEquals("agent.label/lab\n", agent.cli(PLAIN, "config", "setConfig", "agent.label", "lab"));
			assertTrue(agent.read("config/endpoint.properties").contains("agent.label=lab"));
			assertTrue(agent.cli(PLAIN, "config", "getConfigKeys").contains("agent.label\n"));
			String missing = "The command failed. Missing parameters.\n";
			assertEquals(missing, agent.cli(PLAIN, "config", "getConfig"));

			// The OEM host GUID was replaced at start.
			String endpoint = HexFormat.of().formatHex(Files.readAllBytes(guid.toPath()));
			// The 16 bytes read back give 32 hex digits, which must differ from the seeded pattern
			// and match the id service's endpoint reply.
			assertFalse(endpoint.equals("ffffffffffffffffffffffffffffffff"));
			assertEquals(endpoint + "\n", agent.cli(PLAIN, "id", "get", "endpoint"));
			assertEquals(agent.read("config/agentId").trim() + "\n", agent.cli(PLAIN, "id", "get", "agent"));
			assertEquals(missing, agent.cli(PLAIN, "id", "get"));
			assertEquals("The command failed. Unknown parameter.\n", agent.cli(PLAIN, "id", "get", "x"));
			assertEquals("The command failed. No service is registered for the command nosuch.\n",
			             agent.cli(PLAIN, "nosuch", "x"));

			// This JVM was not started with the flag that the agent and clients get, so the flag
			// is set only around the listing call and cleared so later tests are unaffected.
			System.setProperty("com.syrerio.agent.net.secure", "false");
			try {
				List<String> osgi = Arrays.asList(OSGIServiceProxyFactory.listOSGIServices("localhost", agent.port));
				assertTrue(osgi.toString(), osgi.contains("[com.syrerio.agent.connector.common.CLIService]"));
			} finally {
				System.clearProperty("com.syrerio.agent.net.secure");
			}

			assertEquals("The agent is stopping.\n", agent.cli(PLAIN, "controller", "stop"));
			// If the agent has not exited within 30 seconds the test fails, and close then kills
			// the process.
			assertTrue(agent.waitForExit(30));
		}
	}
}
