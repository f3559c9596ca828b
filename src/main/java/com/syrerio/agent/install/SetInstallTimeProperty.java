/*
 * Records when an install happened by storing the current time, in milliseconds since the epoch,
 * under a named key in a given property file.
 */
package com.syrerio.agent.install;

public class SetInstallTimeProperty {

	
	private static final String COPYRIGHT = "\n\n"+
    	"Licensed Materials - Property of Example Vendor\n"+ 
   		"(C)Copyright Example Vendor 2004.\n"+
   		"All Rights Reserved.\n" +
   		"US Government Users Restricted Rights - Use, duplication \n" +
   		"or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";

    
	
	public static void main(String[] argArray){
		// Anything other than exactly two arguments prints usage and returns without touching any
		// file.
		if(argArray.length != 2){
			System.out.println("Usage: java SetInstallTimeProperty <PropertyFileName> <InstallTimePropertyName>");
			System.out.println("Example: java SetInstallTimeProperty endpoint.properties agent.install.date");
			return;
		}
		Property property = new Property();
		property.setProperty(argArray[0], argArray[1], ""+System.currentTimeMillis(),null);
	}
}
