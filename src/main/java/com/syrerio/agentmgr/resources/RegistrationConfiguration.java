package com.syrerio.agentmgr.resources;

import com.syrerio.agent.utils.ConfigurationConstants;
import com.syrerio.agentmgr.util.security.DESEncrypter;

import java.security.GeneralSecurityException;
import java.util.Properties;

/**
 * The agent's SSL settings, read from its configuration properties.
 */
public class RegistrationConfiguration {

    private Properties props;

    public RegistrationConfiguration(Properties props) {
        this.props = props;
    }

    /** SSL.KeyRing.Name, by default the key store file of the cert directory. */
    public String getKeyRingName() {
        return props.getProperty("SSL.KeyRing.Name", ConfigurationConstants.getKeystoreFile());
    }

    /** SSL.TrustStore.Name, by default the trust store file of the cert directory. */
    public String getTrustStoreName() {
        return props.getProperty("SSL.TrustStore.Name", ConfigurationConstants.getTruststoreFile());
    }

    /** SSL.KeyRing.PW, decrypted; null when it is not set. */
    public String getKeyRingPW() throws GeneralSecurityException {
        String encrypted = props.getProperty("SSL.KeyRing.PW");
        return encrypted == null ? null : DESEncrypter.decrypt(encrypted);
    }

    public String getKeyAlias() {
        return props.getProperty("SSL.Key.Alias");
    }

    /** CA.CRL.Filename, by default the revocation list file of the cert directory. */
    public String getCrlFilename() {
        return props.getProperty("CA.CRL.Filename", ConfigurationConstants.getCertRevocationFile());
    }
}
