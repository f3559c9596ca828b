package com.syrerio.agent.install;

import com.syrerio.agentmgr.util.security.DESEncrypter;

/**
 * This class is used to save password to the property file/config file specified in the input parameter
 * It handles only simple property files
 * which has the following format pass=lab
 */
public class EncrPwdInConfFile
{	
       private static final String COPYRIGHT = "\n\n"+
                "Licensed Materials - Property of Example Vendor\n"+
                "(C)Copyright Example Vendor 2004.\n"+
                "All Rights Reserved.\n" +
                "US Government Users Restricted Rights - Use, duplication \n" +
                "or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";


	public EncrPwdInConfFile(){
	}

	/**
	 * This routine takes in the property file name, property name, and its corresponding value
	 * which will be written to the property file.	Adding this value property to fln file, if it does not exists in the file
	 * , else its just restrain it.
	 *
	 */
	public void setPasswd(String strFileName, String strPassKey, String strPassValue, String strHeader)
	{
		String strEncPass = "";
		try
		{
			//First encrypt the value, we are going to write to fln file
			strEncPass = encrypt(strPassValue);
		}
		catch(Exception e)
		{
			System.out.println(e);
		}

		Property property = new Property();
		property.setProperty(strFileName, strPassKey, strEncPass, strHeader);
	}
	
	/** 
	 * Encrypts input String with a DES algorithm 
	 * @param strInput string to be encrypted
         * @return encrypted string
	 */
	String encrypt(String strInput) throws Exception
	{
		try{
			return DESEncrypter.encrypt(strInput);	
		}catch(Exception ex){
			throw new Exception(ex);
		}
	}

	public static void main (String args[])
	{
		EncrPwdInConfFile encPwdInConfFile = new EncrPwdInConfFile();
		String strHeader = null;

		if(args.length >= 3)
		{
			if(args.length >= 4)
			{
				strHeader = args[3];
			}
			encPwdInConfFile.setPasswd(args[0], args[1], args[2], strHeader);
		}
		else
		{
			encPwdInConfFile.printUsage(); 
		}
	} 
	
	/** 
	 * This routine prints the Usage/Help information on screen 
	 */
	void printUsage()
	{
		System.out.println("Usage: EncrPwdInConfFile <PropertyFileName>  <PasswdKey> <Passwd> ");
	}

} // End of EncrPwdInConfFile class
