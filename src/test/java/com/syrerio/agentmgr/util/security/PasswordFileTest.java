/*
 * Checks that a password stored by PasswordFile loads back unchanged, and that loading from a file
 * that does not exist throws CertManagementException.
 */
package com.syrerio.agentmgr.util.security;

import static org.junit.Assert.assertEquals;

import com.syrerio.agentmgr.resources.CertManagementException;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PasswordFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void storedPasswordLoadsBack() throws Exception {
		String file = new File(tmp.getRoot(), "pwd").getPath();
		PasswordFile.storePwd(file, "first".toCharArray());
		// The second store replaces the first, and a space inside the password survives.
		PasswordFile.storePwd(file, "pass word".toCharArray());
		assertEquals("pass word", new String(PasswordFile.loadPwd(file)));
	}

	@Test(expected = CertManagementException.class)
	public void missingFileIsACertManagementException() throws Exception {
		PasswordFile.loadPwd(new File(tmp.getRoot(), "none").getPath());
	}
}
