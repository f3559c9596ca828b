/*
 * Launches the agent as a separate process with the nonstop launcher flag and plain sockets, after
 * writing a free port into config/smfnonstop.properties as myport. It then drives the agent either
 * out of band over that port or in band through the agent CLI. start stores the process and the
 * port in fields that connect and outOfBand read, so each test calls it first; try-with-resources
 * closes the process.
 */
package com.syrerio.agent.nonstop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrerio.agent.AgentProcess;

import java.io.File;
import java.io.PrintWriter;
import java.net.Socket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The agent started as by the nonstop launcher, supervised through the native library.
 */
public class NonStopTest {
	/**
	 * The same flags go to the CLI, so that it reaches the agent in the same plain, launcher mode.
	 */
	private static final String[] NONSTOP = { "-Dcom.syrerio.agent.net.secure=false",
	                                          "-Dcom.syrerio.agent.nonstop.launcher=true" };

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private AgentProcess agent;
	private int myport;

	private AgentProcess start() throws Exception {
		agent = new AgentProcess(tmp.getRoot());
		myport = AgentProcess.freePort();
		// The port is written before start, so the library listens on it once the agent is up.
		new com.syrerio.agent.install.Property().setProperty(
		    new File(agent.base, "config/smfnonstop.properties").getPath(), "myport", String.valueOf(myport), null);
		agent.start(NONSTOP);
		return agent;
	}

	/** The nonstop bundle starts last: waits until the library takes requests on myport. */
	private Socket connect() throws Exception {
		// Up to 100 attempts 200 ms apart, about 20 seconds, before giving up.
		for (int i = 0; i < 100; i++) {
			try {
				return new Socket("localhost", myport);
			} catch (java.net.ConnectException e) {
				Thread.sleep(200);
			}
		}
		throw new AssertionError("the nonstop library does not listen");
	}

	private void outOfBand(String request) throws Exception {
		try (Socket s = connect(); PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
			// The writer autoflushes, so println sends the request as one line at once.
			out.println(request);
			assertTrue(agent.waitForExit(30));
		}
	}

	@Test
	public void outOfBandStopEndsTheAgent() throws Exception {
		try (AgentProcess agent = start()) {
			outOfBand("stop");
		}
	}

	@Test
	public void inBandRestartIsHandedToTheLauncher() throws Exception {
		try (AgentProcess agent = start()) {
			// Connecting once only waits until the library is up, so the restart is not requested
			// too early.
			connect().close();
			assertEquals("The agent is restarting.\n", agent.cli(NONSTOP, "controller", "restart"));
			assertTrue(agent.waitForExit(30));
			assertTrue(agent.console(), agent.console().contains("nonstop: in-band restart requested"));
		}
	}
}
