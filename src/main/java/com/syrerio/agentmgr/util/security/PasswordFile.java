package com.syrerio.agentmgr.util.security;

import com.syrerio.agentmgr.resources.CertManagementException;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class PasswordFile {

	static private final String CLASSNAME = PasswordFile.class.getName();

	private static final String COPYRIGHT =
		"\n\n"
			+ "Licensed Materials - Property of Acme Software\n"
			+ "(C)Copyright Acme Software 2004.\n"
			+ "All Rights Reserved.\n"
			+ "US Government Users Restricted Rights - Use, duplication \n"
			+ "or disclosure restricted by GSA ADP Schedule Contract with Acme Software.\n\n";

	/**
	 * Store password to file - encrypt the password in the storing process.
	 * @param nm file name
	 * @param pwd password
	 * @throws CertManagementException
	 */
	public static void storePwd(String nm, char[] pwd)
		throws CertManagementException {
			try {
				String encrypted = DESEncrypter.encrypt(pwd);
				// Opening the stream truncates any existing file, so storing replaces the previous
				// password instead of appending to it.
				FileOutputStream fileOut = new FileOutputStream(nm);
				fileOut.write(encrypted.getBytes());
				fileOut.close();
			} catch (Exception e) {
				// Encryption and I/O failures both reach callers as a CertManagementException
				// wrapping the cause.
				throw new CertManagementException(e);
			}
	}
	
	/**
	 * Load password from file - decrypt the password in the loading process.
	 * @param nm file name
	 * @return password
	 * @throws CertManagementException
	 */
	public static char[] loadPwd(String nm)
		throws CertManagementException {	
			try {
				FileInputStream fileIn = new FileInputStream(nm);
				StringBuffer content = new StringBuffer();
				byte[] buffer = new byte[1024];
				int len;
				// read returns -1 at end of stream, and every chunk before that is appended, so
				// files longer than 1024 bytes are read whole.
				while ((len = fileIn.read(buffer)) >= 0) {				
					content.append(new String(buffer, 0, len, "UTF-8"));
				}
				fileIn.close();
				String encrypted = null;
				
				// convert StringBuffer to String
				encrypted = content.toString();
				return (DESEncrypter.decrypt(encrypted)).toCharArray();
			} catch (Exception e) {
				throw new CertManagementException(e);
			}
	}
	
}
