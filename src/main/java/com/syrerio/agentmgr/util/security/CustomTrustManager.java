/*
 * Builds trust managers from a trust store file: the file is loaded through
 * CustomKeyManager.loadKeyStore, so it must be a JKS store, and handed to the platform's default
 * trust manager factory.
 */
package com.syrerio.agentmgr.util.security;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Trust managers over a trust store file.
 */
public class CustomTrustManager {

    public static TrustManager[] getTrustManagers(String trustStore, String password)
        throws IOException, GeneralSecurityException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null password becomes a null char array, with which the store still loads but its
        // integrity is not checked.
        tmf.init(CustomKeyManager.loadKeyStore(trustStore, password == null ? null : password.toCharArray()));
        return tmf.getTrustManagers();
    }
}
