/*
 * Exercises the install-time command-line tools by calling their main methods directly on files in
 * a JUnit temporary folder. The write helper lays down a starting file, the tool rewrites it in
 * place, and read or load checks the result as raw text or as parsed properties. Each test gets a
 * fresh temporary folder, so the tests share no files.
 */
package com.syrerio.agent.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syrerio.agentmgr.util.security.DESEncrypter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InstallToolsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Creates parent directories first so that relative names such as "config/endpoint.properties"
	 * work; the text is encoded with the platform default charset, the same one read uses.
	 */
	private File write(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes());
		return f;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	/**
	 * Parses the file as Java properties, so the values compared below have their escapes already
	 * resolved.
	 */
	private static Properties load(File f) throws Exception {
		Properties p = new Properties();
		FileInputStream in = new FileInputStream(f);
		p.load(in);
		in.close();
		return p;
	}

	@Test
	public void applyJVMParmsRewritesBothScriptsAndRefusesBadParameters() throws Exception {
		File service = write("service.sh", "#!/bin/sh\nJVM_PARMS=\njava $JVM_PARMS x\n");
		File cli = write("agentcli.sh", "#!/bin/sh\nJVM_PARMS=\njava $JVM_PARMS y\n");
		// The whole parameter string must land in both service.sh and agentcli.sh, with its space
		// backslash-escaped and the rest of each script unchanged.
		ApplyJVMParmsToScripts.main(new String[] { tmp.getRoot().getPath(), "-Xmx64m -Da=b" });
		assertEquals("#!/bin/sh\nJVM_PARMS=-Xmx64m\\ -Da=b\njava $JVM_PARMS x\n", read(service));
		assertTrue(read(cli).contains("JVM_PARMS=-Xmx64m\\ -Da=b\n"));

		// "Da=b" lacks a leading dash, and the next assertion shows the scripts keep the earlier
		// value, so one malformed parameter stops the rewrite.
		ApplyJVMParmsToScripts.main(new String[] { tmp.getRoot().getPath(), "-Xmx32m Da=b" });
		assertTrue(read(service).contains("JVM_PARMS=-Xmx64m\\ -Da=b\n"));
	}

	@Test
	public void encryptedPasswordIsStoredBesideOtherEntries() throws Exception {
		File conf = write("config/endpoint.properties", "ep.port=9510\n");
		// Arguments are file, key, plain password and comment; the stored value must decrypt back
		// through DESEncrypter while ep.port survives.
		EncrPwdInConfFile.main(new String[] { conf.getPath(), "SSL.KeyRing.PW", "s3cret", "keys" });
		Properties p = load(conf);
		assertEquals("9510", p.getProperty("ep.port"));
		assertEquals("s3cret", DESEncrypter.decrypt(p.getProperty("SSL.KeyRing.PW")));
		assertTrue(read(conf).startsWith("#keys\n"));

		// A second run on the same key replaces the value, and equal first and last positions of
		// "#keys" show the comment header is not repeated.
		EncrPwdInConfFile.main(new String[] { conf.getPath(), "SSL.KeyRing.PW", "other", "keys" });
		assertEquals("other", DESEncrypter.decrypt(load(conf).getProperty("SSL.KeyRing.PW")));
		assertEquals(read(conf).indexOf("#keys"), read(conf).lastIndexOf("#keys"));
	}

	@Test
	public void encryptWithTooFewArgumentsPrintsUsage() throws Exception {
		// System.out is restored in finally so that a throwing call cannot leave later tests
		// writing into this buffer.
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try {
			// Two arguments are too few; the tool prints its usage instead of throwing, since no
			// exception is caught here.
			EncrPwdInConfFile.main(new String[] { "a", "b" });
		} finally {
			System.setOut(old);
		}
		assertTrue(out.toString().startsWith("Usage: EncrPwdInConfFile"));
	}

	@Test
	public void installTimeIsStoredInMilliseconds() throws Exception {
		File conf = write("endpoint.properties", "a=b\n");
		// Taking the clock before and after the call shows the value is epoch milliseconds, not
		// seconds.
		long before = System.currentTimeMillis();
		SetInstallTimeProperty.main(new String[] { conf.getPath(), "agent.install.date" });
		long stored = Long.parseLong(load(conf).getProperty("agent.install.date"));
		assertTrue(stored >= before && stored <= System.currentTimeMillis());
		assertEquals("b", load(conf).getProperty("a"));
	}

	@Test
	public void nonStopPropertiesTakePortsAndParameters() throws Exception {
		write("config/endpoint.properties", "ep.port=9510\n");
		File nonstop = write("config/nonstop.properties",
		                     "parameter=/usr/bin/java -cp lib/* -Da=C:\\dir com.X\nmyport=0\nport=0\n");
		File smf = write("config/smfnonstop.properties", "myport=0\nport=0\n");
		// Ports derive from ep.port=9510: nonstop gets myport 9514 and port 9515, and smfnonstop
		// gets the pair swapped. The JVM parameter goes before the first -D option, and the
		// backslash in C:\dir survives.
		UpdateNonStopProperties.main(new String[] { tmp.getRoot().getPath(), "-Xmx64m" });
		assertTrue(read(nonstop).contains("parameter=/usr/bin/java -cp lib/*  -Xmx64m -Da=C:\\dir com.X\n"));
		assertEquals("9514", load(nonstop).getProperty("myport"));
		assertEquals("9515", load(nonstop).getProperty("port"));
		assertEquals("9515", load(smf).getProperty("myport"));
		assertEquals("9514", load(smf).getProperty("port"));
	}

	@Test
	public void nonStopUpdateFailsOnMissingArgumentsOrFiles() throws Exception {
		try {
			UpdateNonStopProperties.main(new String[] { tmp.getRoot().getPath() });
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("Insufficient arguments"));
		}
		try {
			// The temporary root holds no config files here, so this call passes the argument
			// count check but fails with "Failed to update".
			UpdateNonStopProperties.main(new String[] { tmp.getRoot().getPath(), "null" });
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("Failed to update"));
		}
	}
}
