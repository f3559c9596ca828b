package com.syrerio.agent;

import com.syrerio.agent.install.Property;
import com.syrerio.agentmgr.util.security.DESEncrypter;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * The agent run from a copy of the install image in its own process, started by endpoint.sh with a
 * launcher command line of the test's java and class path, and its CLI client as agentcli.sh runs it.
 */
public class AgentProcess implements AutoCloseable {
	public static final String PASSWORD = "agentpw";

	public final File base;
	public final int port;
	public final int managerPort;
	private Process process;
	private Process manager;

	public AgentProcess(File dir) throws Exception {
		base = dir;
		Path image = Paths.get("agent");
		try (Stream<Path> files = Files.walk(image)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path target = base.toPath().resolve(image.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(target);
				else
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		port = freePort();
		set("ep.port", String.valueOf(port));
		managerPort = freePort();
		set("Config.Server.Port", String.valueOf(managerPort));
	}

	public static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	public void set(String key, String value) {
		new Property().setProperty(new File(base, "config/endpoint.properties").getPath(), key, value, null);
	}

	/** Makes the agent's key ring and trust store (trusting its own certificate) with keytool. */
	public void makeKeys() throws Exception {
		new File(base, "cert").mkdirs();
		makeKeys(base, "cert/agentKeys.jks", "cert/agentTrust.jks", PASSWORD);
		set("SSL.KeyRing.PW", DESEncrypter.encrypt(PASSWORD));
		set("SSL.Key.Alias", "agent");
	}

	/**
	 * Makes, in dir, a key ring with the key "agent" and a trust store holding its certificate, both
	 * with the one password, as the README's keytool commands do.
	 */
	public static void makeKeys(File dir, String keyRing, String trustStore, String password) throws Exception {
		keytool(dir, "-genkeypair", "-alias", "agent", "-keyalg", "RSA", "-dname", "CN=localhost", "-keystore", keyRing,
		        "-storetype", "JKS", "-storepass", password, "-keypass", password);
		keytool(dir, "-exportcert", "-alias", "agent", "-keystore", keyRing, "-storepass", password, "-file", "agent.cer");
		keytool(dir, "-importcert", "-noprompt", "-alias", "agent", "-file", "agent.cer", "-keystore", trustStore,
		        "-storetype", "JKS", "-storepass", password);
	}

	private static void keytool(File dir, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString());
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		p.getInputStream().readAllBytes();
		if (p.waitFor() != 0)
			throw new IOException("keytool failed: " + cmd);
	}

	ProcessBuilder java(String main, String[] jvmArgs, String... args) {
		List<String> cmd = new ArrayList<String>();
		cmd.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
		cmd.addAll(Arrays.asList(jvmArgs));
		cmd.add("-Djava.library.path=" + new File("target/native").getAbsolutePath());
		cmd.add("-Dcom.syrerio.srm.guid.file=" + new File(base, "host.guid").getPath());
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(main);
		cmd.addAll(Arrays.asList(args));
		return new ProcessBuilder(cmd).directory(base);
	}

	/** Starts the agent and waits until it takes connections on its port and its status manager runs. */
	public void start(String... jvmArgs) throws Exception {
		String parameter = String.join(" ", java("com.syrerio.agent.system.SMFLauncher", jvmArgs).command());
		new Property().setProperty(new File(base, "config/nonstop.properties").getPath(), "parameter", parameter, null);
		process = new ProcessBuilder("sh", "endpoint.sh").directory(base)
		    .redirectErrorStream(true).redirectOutput(new File(base, "console.txt")).start();
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			if (!process.isAlive())
				throw new IOException("agent ended: " + console());
			try (Socket s = new Socket("localhost", port)) {
				// The bundles after the connector rewrite endpoint.properties as they start; the
				// status manager's start message comes after the last of those writes.
				if (await("logs/msgAgent.log", "BTC5000I", 60))
					return;
				break;
			} catch (IOException e) {
				Thread.sleep(200);
			}
		}
		throw new IOException("agent did not start: " + console());
	}

	/** Starts the agent manager stand-in on the agent's Config.Server.Port, with the agent's keys when given. */
	public void startManager(boolean secure) throws Exception {
		String[] args = secure ? new String[] { String.valueOf(managerPort), "cert/agentKeys.jks", PASSWORD, "cert/agentTrust.jks" }
		                       : new String[] { String.valueOf(managerPort) };
		manager = java("com.syrerio.agentmgr.stub.AgentManagerStub", new String[0], args)
		    .redirectErrorStream(true).redirectOutput(new File(base, "manager.txt")).start();
		while (!read("manager.txt").contains("listening"))
			Thread.sleep(100);
	}

	/** Waits until the file holds the text; true when it does. */
	public boolean await(String name, String text, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!read(name).contains(text)) {
			if (System.currentTimeMillis() > end)
				return false;
			Thread.sleep(200);
		}
		return true;
	}

	/** Runs the CLI client and gives its standard output and error. */
	public String cli(String[] jvmArgs, String... args) throws Exception {
		Process p = java("com.syrerio.agent.connector.client.AgentCLI", jvmArgs, args).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor(60, TimeUnit.SECONDS);
		return out;
	}

	/** Waits for the agent's process to end; true when it did. */
	public boolean waitForExit(int seconds) throws InterruptedException {
		return process.waitFor(seconds, TimeUnit.SECONDS);
	}

	public String console() throws IOException {
		return read("console.txt");
	}

	public String read(String name) throws IOException {
		File f = new File(base, name);
		return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
	}

	public void close() {
		if (process != null)
			process.destroyForcibly();
		if (manager != null)
			manager.destroyForcibly();
	}
}
