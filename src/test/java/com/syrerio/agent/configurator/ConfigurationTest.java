/*
 * Unit checks of ConfigurationService and ConfigurationConstants inside this JVM, with no agent
 * process. Both keep static state, the shared properties and the base directory system property,
 * so each test that changes them restores the old value or removes its key in finally.
 */
package com.syrerio.agent.configurator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrerio.agent.utils.ConfigurationConstants;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules of the agent's configuration: the port fallback and the base directory paths.
 */
public class ConfigurationTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void portFallsBackToTheDefault() {
		ConfigurationService.getProperties().setProperty("ep.port", "9600");
		assertEquals(9600, ConfigurationService.getPort());
		ConfigurationService.getProperties().setProperty("ep.port", "not a port");
		// A value that is not a number and a missing key both give 9510 rather than an error.
		assertEquals(9510, ConfigurationService.getPort());
		ConfigurationService.getProperties().remove("ep.port");
		assertEquals(9510, ConfigurationService.getPort());
	}

	@Test
	public void relativeBaseDirectoryResolvesAgainstTheWorkingDirectory() {
		String old = System.getProperty("com.syrerio.agent.BaseDirectory");
		try {
			ConfigurationConstants.setBaseDirectory("image");
			String base = new File("image").getAbsolutePath();
			assertEquals(base, ConfigurationConstants.getBaseDirectory());
			assertEquals(base + File.separator + "config" + File.separator + "endpoint.properties",
			             ConfigurationConstants.getAgentConfigFile());
			// An empty name keeps the base directory that was set before instead of replacing it.
			ConfigurationConstants.setBaseDirectory("");
			assertEquals(base, ConfigurationConstants.getBaseDirectory());
		} finally {
			if (old == null)
				System.clearProperty("com.syrerio.agent.BaseDirectory");
			else
				System.setProperty("com.syrerio.agent.BaseDirectory", old);
		}
		// Even after the old property is restored, the base directory must come back as an
		// absolute path.
		assertTrue(new File(ConfigurationConstants.getBaseDirectory()).isAbsolute());
	}

	@Test
	public void backslashesBecomeSlashes() {
		// Each result ends in exactly one slash, and the leading double backslash of a share name
		// gives no leading slash.
		assertEquals("C:/dev/agent/", ConfigurationConstants.changeBackslashToSlash("C:\\dev\\agent"));
		assertEquals("srv/a/", ConfigurationConstants.changeBackslashToSlash("\\\\srv\\a"));
		assertEquals("/opt/agent/", ConfigurationConstants.changeBackslashToSlash("/opt/agent"));
	}

	@Test
	public void setConfigRepliesTheFailureWhenTheFileCantBeWritten() throws Exception {
		String old = System.getProperty("com.syrerio.agent.BaseDirectory");
		try {
			ConfigurationService config = new ConfigurationService();
			new File(tmp.getRoot(), "config").mkdir();
			ConfigurationConstants.setBaseDirectory(tmp.getRoot().getPath());
			// The reply is key/value, and the file in the config folder is loaded again to prove
			// the value was written.
			assertEquals("test.key/v1", config.handleCLICommand("setConfig", new String[] { "test.key", "v1" }, null)[0]);
			Properties stored = new Properties();
			try (FileInputStream in = new FileInputStream(ConfigurationConstants.getAgentConfigFile())) {
				stored.load(in);
			}
			assertEquals("v1", stored.getProperty("test.key"));

			// no config folder: the file can't be written
			ConfigurationConstants.setBaseDirectory(tmp.newFolder("image").getPath());
			// newFolder gives an empty image folder with no config subfolder, so the write fails
			// and the first reply line is errorstr.
			assertEquals(ConfigurationService.errorstr,
			             config.handleCLICommand("setConfig", new String[] { "test.key", "v2" }, null)[0]);
		} finally {
			// The key lives in the shared properties, so it is removed even when an assertion
			// failed.
			ConfigurationService.getProperties().remove("test.key");
			if (old == null)
				System.clearProperty("com.syrerio.agent.BaseDirectory");
			else
				System.setProperty("com.syrerio.agent.BaseDirectory", old);
		}
	}
}
