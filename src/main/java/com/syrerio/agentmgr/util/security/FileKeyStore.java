/*
 * Loads a JKS key store file once, in the constructor, and reads certificates from that in-memory
 * copy, so later changes to the file are not seen.
 */
package com.syrerio.agentmgr.util.security;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

/**
 * A key store file.
 */
public class FileKeyStore {

    private KeyStore keyStore;

    public FileKeyStore(String fileName, char[] password) throws IOException, GeneralSecurityException {
        keyStore = CustomKeyManager.loadKeyStore(fileName, password);
    }

    /** The certificate stored under alias, or null. */
    public X509Certificate getCertificate(String alias) throws GeneralSecurityException {
        // The cast throws ClassCastException if the entry holds a certificate that is not X.509.
        return (X509Certificate) keyStore.getCertificate(alias);
    }
}
