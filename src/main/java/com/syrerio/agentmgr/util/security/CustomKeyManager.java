package com.syrerio.agentmgr.util.security;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

/**
 * Key managers over a key store file.
 */
public class CustomKeyManager {

    /**
     * @param keyStore the key store file
     * @param password the key store (and key) password
     * @param certProvider supplies a new certificate near expiry; may be null
     * @param certExpireTolerance the share of a certificate's lifetime left before it is renewed
     */
    public static KeyManager[] getKeyManagers(String keyStore, char[] password, CertProvider certProvider,
                                              double certExpireTolerance)
        throws IOException, GeneralSecurityException {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(loadKeyStore(keyStore, password), password);
        return kmf.getKeyManagers();
    }

    /**
     * Loads a JKS key store file.
     */
    public static KeyStore loadKeyStore(String fileName, char[] password) throws IOException, GeneralSecurityException {
        KeyStore ks = KeyStore.getInstance("JKS");
        InputStream in = new FileInputStream(fileName);
        try {
            ks.load(in, password);
        } finally {
            in.close();
        }
        return ks;
    }
}
