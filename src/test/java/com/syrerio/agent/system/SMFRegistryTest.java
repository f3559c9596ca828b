package com.syrerio.agent.system;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SMFRegistry.main marks the default startup bundles stopped in the registry under its home.
 */
public class SMFRegistryTest {
	// The home that main names; on this system it is one directory below the working directory.
	private static final String HOME = "C:\\dev\\v1.1\\ep\\build.out\\WINDOWS_SDK\\test";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String entry(int id, int status, String location) {
		return "3;" + id + ";" + status + ";1;1;bundle" + id + ".jar;" + location + ";data" + id + ";deployed" + id + ";\n";
	}

	@Test
	public void mainStopsTheStartupBundles() throws Exception {
		File dir = new File(tmp.getRoot(), HOME + "/installedBundles");
		dir.mkdirs();
		String core = "file:///" + HOME + File.separator + SMFLauncher.DEFAULT_STARTUP_BUNDLES[0];
		String other = "file:///" + HOME + File.separator + "installableBundles/other";
		File registry = new File(dir, ".bundle");
		Files.write(registry.toPath(), (entry(1, 1, core) + entry(2, 1, other)).getBytes());

		Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
		    System.getProperty("java.class.path"), SMFRegistry.class.getName())
		    .directory(tmp.getRoot()).inheritIO().start();
		assertEquals(0, p.waitFor());

		String text = new String(Files.readAllBytes(registry.toPath()));
		assertEquals(2, text.split("\n").length);
		assertEquals(true, text.contains(entry(1, 0, core)));
		assertEquals(true, text.contains(entry(2, 1, other)));
	}
}
