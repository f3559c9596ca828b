package com.syrerio.agentmgr.wsdl.util;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HexFormat;

/**
 * Turns byte arrays, such as GUIDs and encoded certificates, into hex text and back.
 */
public class X509SerializationHelper {

    /**
     * @param hex an even number of hex digits, in either case
     * @exception IllegalArgumentException if the text is not hex
     */
    public static byte[] hexToByteArray(String hex) {
        return HexFormat.of().parseHex(hex);
    }

    /**
     * @return the bytes as lower case hex digits, two per byte
     */
    public static String byteArrayToHex(byte[] bytes) {
        return HexFormat.of().formatHex(bytes);
    }

    /**
     * @param encoded a DER encoded X.509 certificate
     */
    public static X509Certificate makeCertificate(byte[] encoded) throws CertificateException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(encoded));
    }
}
