/*
 * Stand-in for the host GUID library (com.syrerio.srm.guid): keeps this host's 16-byte GUID in a
 * file, named by the system property com.syrerio.srm.guid.file (default: .syrerio/host.guid in
 * the user's home directory).
 */
package com.syrerio.srm.guid;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.SecureRandom;

public class GuidOFactory {

    public static final String GUID_FILE_PROPERTY = "com.syrerio.srm.guid.file";
    private static final int GUID_LENGTH = 16;

    private File getGuidFile() {
        String path = System.getProperty(GUID_FILE_PROPERTY);
        if (path == null) {
            path = System.getProperty("user.home") + File.separator + ".syrerio" + File.separator + "host.guid";
        }
        return new File(path);
    }

    /**
     * Reads this host's GUID; when the file does not exist yet a new one is made and stored.
     */
    public GuidO readGuid() throws GuidStatusException {
        File file = getGuidFile();
        if (!file.exists()) {
            return regenerateGuid();
        }
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new GuidStatusException("Cannot read the host GUID file " + file, e);
        }
        if (bytes.length != GUID_LENGTH) {
            throw new GuidStatusException("The host GUID file " + file + " does not hold " + GUID_LENGTH + " bytes", null);
        }
        return new GuidO(bytes);
    }

    /**
     * Makes a new random GUID for this host and stores it in place of the old one.
     */
    public GuidO regenerateGuid() throws GuidStatusException {
        File file = getGuidFile();
        byte[] bytes = new byte[GUID_LENGTH];
        new SecureRandom().nextBytes(bytes);
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            Files.write(file.toPath(), bytes);
        } catch (IOException e) {
            throw new GuidStatusException("Cannot write the host GUID file " + file, e);
        }
        return new GuidO(bytes);
    }
}
