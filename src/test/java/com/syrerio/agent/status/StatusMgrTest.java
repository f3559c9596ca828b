package com.syrerio.agent.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrerio.agent.AgentProcess;
import com.syrerio.agent.configurator.ConfigurationService;
import com.syrerio.agent.utils.OSGIUtils;
import com.syrerio.agent.utils.SocketService;
import com.syrerio.agent.utils.SocketServiceImpl;
import com.syrerio.agentmgr.stub.AgentManagerStub;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.felix.framework.FrameworkFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Status reports of an agent in plain mode: a failed delivery is logged and the agent runs on;
 * the heartbeat and the stop report reach the manager once it is up. In an embedded framework:
 * a bundle event before the socket service throws nothing, and stop ends the heartbeat timer.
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

	/**
	 * Runs the job in an embedded framework with a one-minute heartbeat, plain mode and the manager
	 * stand-in on a free port; the base directory and the host GUID file are in the temp folder.
	 */
	private void inFramework(Job job) throws Exception {
		new File(tmp.getRoot(), "config").mkdir();
		System.setProperty("com.syrerio.agent.BaseDirectory", tmp.getRoot().getPath());
		System.setProperty("com.syrerio.srm.guid.file", new File(tmp.getRoot(), "host.guid").getPath());
		System.setProperty("com.syrerio.agent.net.secure", "false");
		HttpServer manager = AgentManagerStub.start(0, null, null, null);
		Properties props = ConfigurationService.getProperties();
		Properties old = (Properties) props.clone();
		props.setProperty("status.heartbeat.frequency", "1");
		props.setProperty("Config.Server.Host", "localhost");
		props.setProperty("Config.Server.Port", String.valueOf(manager.getAddress().getPort()));
		props.setProperty("Config.URI", "/agentmgr/ConfigurationUpdate");
		Map<String, String> config = new HashMap<>();
		config.put(Constants.FRAMEWORK_STORAGE, tmp.newFolder("felix").getPath());
		Framework framework = new FrameworkFactory().newFramework(config);
		framework.start();
		try {
			job.run(framework.getBundleContext());
		} finally {
			framework.stop();
			framework.waitForStop(10000);
			manager.stop(0);
			props.clear();
			props.putAll(old);
			System.clearProperty("com.syrerio.agent.BaseDirectory");
			System.clearProperty("com.syrerio.srm.guid.file");
			System.clearProperty("com.syrerio.agent.net.secure");
		}
	}

	interface Job {
		void run(BundleContext bc) throws Exception;
	}

	/** The live heartbeat timer threads (named Timer-N) that were not there before. */
	private static List<Thread> newTimers(Set<Thread> before) {
		List<Thread> timers = new ArrayList<>();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.isAlive() && t.getName().matches("Timer-\\d+"))
				timers.add(t);
		return timers;
	}

	@Test
	public void bundleEventBeforeTheSocketServiceThrowsNothing() throws Exception {
		inFramework(bc -> {
			StatusMgr statusMgr = new StatusMgr(bc);
			statusMgr.bundleChanged(new BundleEvent(BundleEvent.INSTALLED, bc.getBundle()));
			statusMgr.stop();
		});
	}

	@Test
	public void stopEndsTheHeartbeatTimer() throws Exception {
		inFramework(bc -> {
			Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
			OSGIUtils.registerService(bc, SocketService.class, new SocketServiceImpl(ConfigurationService.getProperties()), null);
			StatusMgr statusMgr = new StatusMgr(bc);
			assertEquals(1, newTimers(before).size());
			statusMgr.stop();
			for (int i = 0; i < 50 && !newTimers(before).isEmpty(); i++)
				Thread.sleep(100);
			assertEquals(newTimers(before).toString(), 0, newTimers(before).size());
		});
	}
}
