package com.syrerio.agentmgr.resources;

import com.syrerio.agent.utils.ConfigurationConstants;
import com.syrerio.srm.guid.GuidOFactory;
import com.syrerio.srm.guid.GuidStatusException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;

/**
 * The two unique IDs: the host's (endpoint) GUID from the GUID library, and the agent's own
 * instance ID kept in the agent ID file. Both are 32 lower-case hex digits.
 */
public class GUIDHelper {

    public static final String GUID_FORMAT = "GUID";

    public static String getHostId() throws GuidStatusException {
        return new GuidOFactory().readGuid().toString();
    }

    /**
     * Replaces the host GUID with a new random one and returns it.
     */
    public static String regenerateHostId() throws GuidStatusException {
        return new GuidOFactory().regenerateGuid().toString();
    }

    public static String getHostIdFormat() {
        return GUID_FORMAT;
    }

    /**
     * Reads the agent's ID from the agent ID file; when the file is missing or empty a new ID is
     * made and stored there.
     */
    public static String getInstanceId() {
        File file = new File(ConfigurationConstants.getAgentIdFile());
        try {
            if (file.isFile()) {
                String id = new String(Files.readAllBytes(file.toPath()), "UTF-8").trim();
                if (id.length() > 0) {
                    return id;
                }
            }
            String id = formatGUID(UUID.randomUUID().toString());
            Files.write(file.toPath(), id.getBytes("UTF-8"));
            return id;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read or write the agent ID file " + file, e);
        }
    }

    public static String getInstanceIdFormat() {
        return GUID_FORMAT;
    }

    /**
     * Gives a GUID's hex text in the form used for every ID: lower case, without separators.
     */
    public static String formatGUID(String guid) {
        return guid.replace("-", "").toLowerCase();
    }
}
