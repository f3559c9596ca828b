/*
 * Checks that GUIDHelper.getInstanceId keeps one id in the agent id file below the base directory
 * and makes a new one once that file is deleted. The After method clears the base-directory system
 * property, so the temporary folder does not carry over into other tests.
 */
package com.syrerio.agentmgr.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrerio.agent.utils.ConfigurationConstants;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GUIDHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clearBaseDirectory() {
        System.clearProperty("com.syrerio.agent.BaseDirectory");
    }

    @Test
    public void instanceIdIsKeptInTheAgentIdFileAndRemadeWhenItIsGone() throws Exception {
        // The config folder is created first, and the test expects the id file to be written below
        // the base directory.
        tmp.newFolder("config");
        ConfigurationConstants.setBaseDirectory(tmp.getRoot().getPath());
        File idFile = new File(ConfigurationConstants.getAgentIdFile());

        String id = GUIDHelper.getInstanceId();
        // 32 lower-case hex digits, so 128 bits.
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        assertEquals(id, new String(Files.readAllBytes(idFile.toPath())));
        // A second call returns the stored id, not a fresh one.
        assertEquals(id, GUIDHelper.getInstanceId());

        assertTrue(idFile.delete());
        String newId = GUIDHelper.getInstanceId();
        // Once the file is gone a different id is made and stored, as the next call returns it
        // again.
        assertFalse(id.equals(newId));
        assertEquals(newId, GUIDHelper.getInstanceId());
    }
}
