/*
 * Starts the log manager activator against a temporary base directory whose
 * config/logging.properties defines one message logger and one tracer. It then writes entries
 * through them and checks the log files, the output of the viewer CLI, and lookups in the message
 * catalog. setUp sets the com.syrerio.agent.BaseDirectory property before activator.start, so the
 * activator finds that configuration. tearDown stops the activator and clears the property, so
 * later tests see no stale base directory.
 */
package com.syrerio.agent.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrerio.agent.configurator.ConfigurationService;
import com.syrerio.agent.utils.MessageFormatter;
import com.syrerio.log.viewer.Cli;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogMgrTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File base;
	/**
	 * A fresh activator for each test instance; start and stop are given a null context.
	 */
	private LogMgrActivator activator = new LogMgrActivator();

	@Before
	public void setUp() throws Exception {
		base = tmp.newFolder("agent");
		new File(base, "config").mkdir();
		FileWriter w = new FileWriter(new File(base, "config/logging.properties"));
		// With the tracer at DEBUG_MIN, the tests below expect a DEBUG_MINOR trace to be written
		// and a DEBUG_MAJOR trace to be dropped.
		w.write("handler.file.fileDir=logs\nlogger.core.level=INFO\nlogger.core.fileName=msg.log\n"
		        + "tracer.core.level=DEBUG_MIN\ntracer.core.fileName=trace.log\n");
		w.close();
		System.setProperty("com.syrerio.agent.BaseDirectory", base.getPath());
		activator.start(null);
	}

	@After
	public void tearDown() throws Exception {
		activator.stop(null);
		System.clearProperty("com.syrerio.agent.BaseDirectory");
	}

	private void writeLogs() throws Exception {
		Logger logger = LogMgr.getEndpointLogger("logger.core");
		Tracer tracer = LogMgr.getEndpointTracer("tracer.core");
		// The message id is resolved from the catalog: BTC4018I with the argument "deploy" becomes
		// a full sentence in msg.log.
		logger.log(1, "LogMgrTest", "writeLogs", "BTC4018I", "deploy");
		// With an exception attached, the entry records the exception's class and message next to
		// a Message element with severity ERROR, as asserted below.
		logger.logException(3, "LogMgrTest", "writeLogs", "BTC2300E", null, new IllegalStateException("no guid"));
		tracer.trace(Tracer.DEBUG_MINOR, "LogMgrTest", "writeLogs", "minor trace");
		tracer.trace(Tracer.DEBUG_MAJOR, "LogMgrTest", "writeLogs", "major trace");
	}

	@Test
	public void messagesAndTracesLandInTheirFiles() throws Exception {
		writeLogs();
		// Stopping before reading makes the file checks below see every entry; tearDown then calls
		// stop a second time.
		activator.stop(null);
		String msg = new String(Files.readAllBytes(new File(base, "logs/msg.log").toPath()), "UTF-8");
		String trace = new String(Files.readAllBytes(new File(base, "logs/trace.log").toPath()), "UTF-8");
		assertTrue(msg, msg.contains("BTC4018I No service is registered for the command deploy."));
		assertTrue(msg, msg.contains("java.lang.IllegalStateException: no guid"));
		assertTrue(msg, msg.contains("<Message Id=\"BTC2300E\" Severity=\"ERROR\">"));
		assertTrue(trace, trace.contains("minor trace"));
		assertFalse(trace, trace.contains("major trace"));
	}

	@Test
	public void viewerReadsTheAgentFiles() throws Exception {
		writeLogs();
		File out = new File(base, "out.txt");
		PrintStream err = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		// An autoflushing stream, so that any error text from the viewer is captured; the test
		// requires there to be none.
		System.setErr(new PrintStream(errors, true));
		try {
			// The viewer reads both files into one TEXT report with pipe-separated columns, and it
			// renders BTC2300E through its catalog text.
			Cli.main(new String[] { "-style", "TEXT", "-out", out.getPath(),
			                        new File(base, "logs/msg.log").getPath(), new File(base, "logs/trace.log").getPath() });
		} finally {
			System.setErr(err);
		}
		assertEquals("", errors.toString());
		String text = new String(Files.readAllBytes(out.toPath()), "UTF-8");
		assertTrue(text, text.contains("INFO | BTC4018I | No service is registered for the command deploy."));
		assertTrue(text, text.contains("The endpoint ID could not be obtained."));
		assertTrue(text, text.contains("minor trace"));
	}

	@Test
	public void cliTextsComeFromTheCatalog() throws Exception {
		ConfigurationService cs = new ConfigurationService();
		assertEquals("Commands:", cs.handleCLIHelp(null)[0]);
		// getConfig called with null parameters yields the missing-parameters text from the
		// catalog.
		assertEquals("The command failed. Missing parameters.", cs.handleCLICommand("getConfig", null, null)[0]);
		// Placeholders are filled in order, here by "cli" and then "list".
		assertEquals("The service cli has no method list.",
		             MessageFormatter.getLocalizedMessage("com.syrerio.agent.log.coreMsgs", "BTC4035E", "cli", "list"));
		// the base directory's nls/ comes before the class path
		File nls = new File(base, "nls/com/syrerio/agent/log");
		nls.mkdirs();
		FileWriter w = new FileWriter(new File(nls, "coreMsgs.properties"));
		w.write("BTC4022I=Local text.\n");
		w.close();
		// getResourceBundleInDefaultDir resolves the bundle under base/nls, where base comes from
		// the BaseDirectory property set in setUp.
		assertEquals("Local text.", MessageFormatter.getLocalizedMessage(
		        MessageFormatter.getResourceBundleInDefaultDir("com.syrerio.agent.log.coreMsgs"), "BTC4022I"));
	}
}
