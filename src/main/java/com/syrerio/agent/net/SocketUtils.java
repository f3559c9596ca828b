package com.syrerio.agent.net;

import com.syrerio.agentmgr.util.security.CustomKeyManager;
import com.syrerio.agentmgr.util.security.CustomTrustManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CertPathValidator;
import java.security.cert.CertStore;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXRevocationChecker;
import java.security.cert.X509CertSelector;
import java.util.EnumSet;

import javax.net.ssl.CertPathTrustManagerParameters;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Keeps the SSL settings of this process (key ring, trust store, password, key alias, CRL file)
 * and builds SSL contexts from them.
 */
public class SocketUtils {

    private static String keyRing    = null;
    private static String trustStore = null;
    private static String keyRingPW  = null;
    private static String keyAlias   = null;
    private static String crlFile    = null;

    /**
     * Keeps the SSL settings. The trust store is opened with the key ring password.
     */
    public static synchronized void setSSLProperties( String keyRingName, String trustStoreName, String password,
                                                      String alias, String crlFilename )
    {
        keyRing    = keyRingName;
        trustStore = trustStoreName;
        keyRingPW  = password;
        keyAlias   = alias;
        crlFile    = crlFilename;
    }

    /**
     * SSL is used unless system property com.syrerio.agent.net.secure is "false".
     */
    public static boolean isSecure()
    {
        return !"false".equalsIgnoreCase( System.getProperty( "com.syrerio.agent.net.secure" ) );
    }

    /**
     * An SSL context with the key ring's keys, trusting the trust store's certificates; a CRL file
     * that exists is checked as well.
     */
    public static synchronized SSLContext getSSLContext() throws IOException, GeneralSecurityException
    {
        if( keyRing == null )
        {
            throw new IOException( "No SSL settings" );
        }
        char[] pw = keyRingPW == null ? null : keyRingPW.toCharArray();
        TrustManager[] tms;
        if( crlFile != null && new File( crlFile ).isFile() )
        {
            PKIXBuilderParameters params = new PKIXBuilderParameters( CustomKeyManager.loadKeyStore( trustStore, pw ),
                                                                      new X509CertSelector() );
            InputStream in = new FileInputStream( crlFile );
            try
            {
                params.addCertStore( CertStore.getInstance( "Collection", new CollectionCertStoreParameters(
                    CertificateFactory.getInstance( "X.509" ).generateCRLs( in ) ) ) );
            }
            finally { in.close(); }
            // Only the CRLs of the file: no network look-up; a certificate it does not cover passes.
            PKIXRevocationChecker rc = (PKIXRevocationChecker) CertPathValidator.getInstance( "PKIX" ).getRevocationChecker();
            rc.setOptions( EnumSet.of( PKIXRevocationChecker.Option.PREFER_CRLS, PKIXRevocationChecker.Option.NO_FALLBACK,
                                       PKIXRevocationChecker.Option.SOFT_FAIL ) );
            params.addCertPathChecker( rc );
            TrustManagerFactory tmf = TrustManagerFactory.getInstance( "PKIX" );
            tmf.init( new CertPathTrustManagerParameters( params ) );
            tms = tmf.getTrustManagers();
        }
        else
        {
            tms = CustomTrustManager.getTrustManagers( trustStore, keyRingPW );
        }
        SSLContext context = SSLContext.getInstance( "TLS" );
        context.init( CustomKeyManager.getKeyManagers( keyRing, pw, null, 0.0 ), tms, null );
        return context;
    }
}
