/*
 * Tests the service support tool, which gathers files from an agent install and a generated HTML
 * page of command output into one zip. runService launches Service in a child JVM with this test's
 * class path and a GUID-file system property. It merges error output into standard output, keeps
 * that text in the output field, and returns the exit code. The other tests call
 * CommandInformation, ProductInformation and PlatformInformation directly.
 */
package com.syrerio.agent.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Text of the last runService call, used as the assertion message.
     */
    private String output;

    /** Runs the service tool in its own JVM, as the service script does; returns the exit code. */
    private int runService(File guidFile, String... args) throws Exception {
        Vector cmd = new Vector();
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        // Points the tool at a GUID file in the temporary folder; the test later expects that file
        // to hold the 16 bytes made for this host.
        cmd.add("-Dcom.syrerio.srm.guid.file=" + guidFile);
        cmd.add(Service.class.getName());
        for (int i = 0; i < args.length; i++) {
            cmd.add(args[i]);
        }
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Draining all output before waitFor keeps the child from blocking on a full pipe.
        p.getInputStream().transferTo(out);
        output = out.toString();
        return p.waitFor();
    }

    private void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
    }

    @Test
    public void zipsInstallFilesAndServicePage() throws Exception {
        File dir = tmp.newFolder("agent");
        write(new File(dir, "cert/agentKeys.jks"), "keys");
        write(new File(dir, "config/endpoint.properties"), "ep.port=9510\nagent.version=7.1\n");
        // Copies the agent's own script; COPY_ATTRIBUTES keeps it executable, and the page check
        // below expects its version output to be 7.1, the agent.version entry.
        Files.copy(new File("agent/endpoint.sh").toPath(), new File(dir, "endpoint.sh").toPath(), StandardCopyOption.COPY_ATTRIBUTES);
        write(new File(dir, "logs/nested/trace1.log"), "trace");
        // The name BTC_R1.0.0 carries the version R1.0.0 that the tool prints.
        Files.copy(new File("agent/BTC_R1.0.0").toPath(), new File(dir, "BTC_R1.0.0").toPath());
        write(new File(dir, "epInstall.log"), "installed");
        File guidFile = new File(tmp.getRoot(), "host.guid");

        // A directory plus a second argument; a single argument gives usage and exit code 1, as a
        // later test shows.
        assertEquals(output, 0, runService(guidFile, dir.getPath(), "x"));
        assertTrue(output, output.contains("Common Agent Version = R1.0.0"));
        File html = new File(dir, ProductInformation.SVC_HTML_FILE_NAME);
        // The HTML page is not left on disk after the run; it is read from the zip instead.
        assertFalse(html.exists());

        Map entries = new HashMap();
        ZipFile zip = new ZipFile(new File(dir, ProductInformation.ZIP_FILE_NAME));
        for (ZipEntry e : java.util.Collections.list(zip.entries())) {
            InputStream in = zip.getInputStream(e);
            entries.put(e.getName(), new String(in.readAllBytes()));
            in.close();
        }
        zip.close();
        // Zip entries are named by absolute path, so keys are built from the directory plus
        // separators.
        String base = dir.getPath() + File.separator;
        assertEquals("keys", entries.get(base + "cert" + File.separator + "agentKeys.jks"));
        assertEquals("ep.port=9510\nagent.version=7.1\n", entries.get(base + "config" + File.separator + "endpoint.properties"));
        assertEquals("trace", entries.get(base + "logs" + File.separator + "nested" + File.separator + "trace1.log"));
        assertEquals("installed", entries.get(base + "epInstall.log"));
        assertTrue(entries.containsKey(base + "BTC_R1.0.0"));
        String page = (String) entries.get(base + ProductInformation.SVC_HTML_FILE_NAME);

        // the GUID made and stored for this host, and the listing of the cert directory
        byte[] guid = Files.readAllBytes(guidFile.toPath());
        assertEquals(16, guid.length);
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < guid.length; i++) {
            // Masking with 0xff makes each byte 0 to 255, so a byte of -1 prints as "ff" and every
            // byte as two hex digits.
            hex.append(String.format("%02x", guid[i] & 0xff));
        }
        assertTrue(page, page.contains("Common Agent GUID = \"" + hex + "\""));
        assertTrue(page, page.contains("Common Agent Install Directory is:   ->" + base + "<-"));
        assertTrue(page, page.contains(base + "endpoint.sh version<-\n7.1\n"));
        // (?s) lets .* span lines; the pattern expects one line after the "ls -l" header, then a
        // line naming agentKeys.jks.
        assertTrue(page, page.matches("(?s).*ls -l " + base + "cert<-\\s+[^\n]*\n[^\n]*agentKeys\\.jks.*"));
        assertTrue(page, page.trim().endsWith("</html>"));

        // without a BTC file only the listed parts are zipped, not the whole install directory
        new File(dir, "BTC_R1.0.0").delete();
        assertEquals(output, 0, runService(guidFile, dir.getPath(), "x"));
        zip = new ZipFile(new File(dir, ProductInformation.ZIP_FILE_NAME));
        assertNotNull(zip.getEntry(base + "epInstall.log"));
        // endpoint.sh exists but is not among the listed parts, and the zip is never packed into
        // itself.
        assertNull(zip.getEntry(base + "endpoint.sh"));
        assertNull(zip.getEntry(base + ProductInformation.ZIP_FILE_NAME));
        zip.close();
    }

    @Test(timeout = 30000)
    public void commandOutputIsReadWhileTheCommandWritesMuchToItsErrorOutput() throws Exception {
        File script = new File(tmp.getRoot(), "noisy.sh");
        // 5000 lines on error output, far more than a typical pipe buffer holds; the 30-second
        // timeout fails if runCmd stops reading standard output while the command writes to its
        // error output.
        write(script, "i=0\nwhile [ $i -lt 5000 ]; do echo error line $i of the command >&2; i=$((i+1)); done\necho done\n");
        CommandInformation cmd = new CommandInformation();
        assertEquals(0, cmd.runCmd("sh " + script.getPath()));
        // getLine yields only standard output lines and then null at the end.
        assertEquals("done", cmd.getLine());
        assertNull(cmd.getLine());
        // cleanCmd resets the stored command to an empty string.
        cmd.cleanCmd();
        assertEquals("", cmd.getCommand());
    }

    @Test
    public void wrongArgumentCountGivesUsageAndExitCode1() throws Exception {
        File dir = tmp.newFolder("agent");
        assertEquals(1, runService(new File(tmp.getRoot(), "host.guid"), dir.getPath()));
        assertTrue(output, output.contains(ProductInformation.SERVICE_USAGE));
        assertFalse(new File(dir, ProductInformation.ZIP_FILE_NAME).exists());
    }

    @Test
    public void versionIsReadFromTheBTCFileName() throws Exception {
        File dir = tmp.newFolder("agent");
        write(new File(dir, "BTC_R4.5.6"), "");
        write(new File(dir, "config/x"), "");
        ProductInformation info = new ProductInformation();
        // getVersion turns "BTC_R4.5.6" into the text with R4.5.6, while getVersionFN returns the
        // whole file name.
        assertEquals("Common Agent Version = R4.5.6", info.getVersion(dir.getPath()));
        assertEquals("BTC_R4.5.6", info.getVersionFN(dir.getPath()));
        String none = new File(dir, "config").getPath();
        // A directory without a BTC file gives a fixed hint text and an empty file name.
        assertEquals("Get version from BTCxxxxxx filename.", info.getVersion(none));
        assertEquals("", info.getVersionFN(none));
    }

    @Test
    public void commandListFollowsThePlatform() {
        PlatformInformation platform = new PlatformInformation();
        // osName is assigned directly, so the list depends on this field and not on the running
        // OS.
        platform.osName = PlatformInformation.WINDOWS_OS;
        // The directory is used verbatim as a prefix, so it ends with a separator.
        Vector win = platform.buildCommandList("C:\\agent\\");
        assertTrue(win.toString(), win.contains("cmd /c \"C:\\agent\\endpoint\" version"));
        assertTrue(win.toString(), win.contains("cmd /c dir \"C:\\agent\\cert\""));
        assertTrue(win.toString(), win.contains("cmd /c dir /s \"C:\\agent\\logs\""));
        assertFalse(win.contains("ls -l C:\\agent\\cert"));

        platform.osName = PlatformInformation.HP_OS;
        Vector hp = platform.buildCommandList("/opt/agent/");
        // For HP_OS the first command asks the endpoint script for its version, and ifconfig is
        // run on lan0 in place of -a.
        assertEquals("/opt/agent/endpoint.sh version", hp.get(0));
        assertTrue(hp.toString(), hp.contains("ifconfig lan0"));
        assertFalse(hp.contains("ifconfig -a"));
        assertTrue(hp.toString(), hp.contains("ls -lR /opt/agent/logs"));
        assertTrue(hp.toString(), hp.contains("ls -l /opt/agent/cert"));
    }
}
