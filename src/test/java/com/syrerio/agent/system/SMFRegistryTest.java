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

	private static final String CORE = "file:///" + HOME + File.separator + SMFLauncher.DEFAULT_STARTUP_BUNDLES[0];
	private static final String OTHER = "file:///" + HOME + File.separator + "installableBundles/other";

	/** Writes the registry under the home, runs main and gives the registry it leaves. */
	private String runMain(String registryText) throws Exception {
		File dir = new File(tmp.getRoot(), HOME + "/installedBundles");
		dir.mkdirs();
		File registry = new File(dir, ".bundle");
		Files.write(registry.toPath(), registryText.getBytes());

		Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
		    System.getProperty("java.class.path"), SMFRegistry.class.getName())
		    .directory(tmp.getRoot()).inheritIO().start();
		assertEquals(0, p.waitFor());
		return new String(Files.readAllBytes(registry.toPath()));
	}

	@Test
	public void mainStopsTheStartupBundles() throws Exception {
		String text = runMain(entry(1, 1, CORE) + entry(2, 1, OTHER));
		assertEquals(2, text.split("\n").length);
		assertEquals(true, text.contains(entry(1, 0, CORE)));
		assertEquals(true, text.contains(entry(2, 1, OTHER)));
	}

	@Test
	public void mainSkipsATruncatedLine() throws Exception {
		String text = runMain(entry(1, 1, CORE) + "3;2;1;1\n" + entry(3, 1, OTHER));
		assertEquals(2, text.split("\n").length);
		assertEquals(true, text.contains(entry(1, 0, CORE)));
		assertEquals(true, text.contains(entry(3, 1, OTHER)));
	}
}
