package com.syrerio.agent.install;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class ApplyJVMParmsToScripts {
	
	//script files that need to be modified with the target jvm arguments
	private static final String SERVICE_WIN = "service.bat";
	private static final String SERVICE_NON_WIN = "service.sh";
	private static final String AGENT_CLI_WIN = "agentcli.bat";
	private static final String AGENT_CLI_NON_WIN = "agentcli.sh";
	
	//The location in these script files where the jvm parms should be set:
	private static final String JVM_PARM_PLACE_HOLDER_WIN = "set JVM_PARMS=";
	private static final String JVM_PARM_PLACE_HOLDER_NON_WIN = "JVM_PARMS=";
	
	
	/**
	 * Main method that takes in two parameters, the install location and the 
	 * jvm parms
	 */
	public static void main(String args[]) {
		if(args.length < 2){
			System.err.println("JVM paramaters not applied to script files.");
			System.err.println("The number of parameters used is incorrect");
			return;
		}
		ApplyJVMParmsToScripts jvmChange = new ApplyJVMParmsToScripts();
		jvmChange.updateScripts(args[0].trim(),args[1].trim());
	}
	
	/**
	 * A utility method used to look for a String in a file and replace it with
	 * the new string and save the updates to the file.
	 * 
	 * @param filename String The Name of the target file
	 * @param searchString String The search string to look for. Theis is a 
	 * string that starts the line to update
	 * @param replaceString String The string to replace in the line
	 * @return boolean Returns true if the file was modified successfully
	 */
	private boolean modifyFile(String filename, String searchString, String replaceString)
    {
    		boolean ret = false;
    		int linesReplaced = 0;
    		File originalFile = new File(filename);
    		File tempFile = new File(filename + ".tmp");
        
        if (!originalFile.exists())
        {
            return ret;
        }

        try
        {
  
            tempFile.createNewFile();
            BufferedWriter out = new BufferedWriter(new FileWriter(tempFile));

            String line = null;
            
		BufferedReader in = new BufferedReader(new InputStreamReader(
				new FileInputStream(originalFile)));
            while ((line = in.readLine()) != null)
            {
                if(line.startsWith(searchString))
                {
                    	line = replaceString;
                    	linesReplaced++;
                }
                    
                out.write(line);
                out.newLine();
            }
            in.close();
            out.close();
            
		if ((linesReplaced > 0) && originalFile.delete())
		{
			ret = tempFile.renameTo(originalFile);
		}
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        
        return ret;
    }
	
	
	/**
	 * Searches for the target scripts from which the jvm parms should be 
	 * inserted and inserts the new jvm parms in the right location
	 * 
	 * @param installLocation String The location of the agent install dir
	 * @param jvmParms String The set of jvm parms to update the scripts with
	 */
	public void updateScripts(String installLocation, String jvmParms){
		if(jvmParms.equals("null")){
			return;
		}
		
		if(!validateJVMParms(jvmParms)){
			return;
		}
		
		String agentcli = null;
		String service = null;
		String searchString = null;
		String replaceString = null; 
		//check if windows and update scripts
		if(System.getProperty("os.name").toLowerCase().indexOf("windows") != -1){
			agentcli = installLocation+(System.getProperty("file.separator"))+AGENT_CLI_WIN;
			service = installLocation+(System.getProperty("file.separator"))+SERVICE_WIN;
			searchString = JVM_PARM_PLACE_HOLDER_WIN;
			replaceString = searchString + jvmParms;
			
		}
		else{
			agentcli = installLocation+(System.getProperty("file.separator"))+AGENT_CLI_NON_WIN;
			service = installLocation+(System.getProperty("file.separator"))+SERVICE_NON_WIN;
			searchString = JVM_PARM_PLACE_HOLDER_NON_WIN;
			replaceString = searchString + (jvmParms.replaceAll("\\p{Blank}", "\\\\ "));
		}
		
		if(!modifyFile(agentcli,searchString,replaceString)){
			System.err.println("Unable to add JVM paramaters to "+agentcli);
		}
		if(!modifyFile(service,searchString,replaceString)){
			System.err.println("Unable to add JVM paramaters to "+service);
		}
	}
	
	/**Utility method to see if the JVM parms are valid.
	 * 
	 * @param jvmParms The jvm Parameters to check for validity
	 * @return boolean True if the parameters are valid
	 */
	private boolean validateJVMParms(String jvmParms){
		boolean ret = true;
		StringTokenizer st = new StringTokenizer(jvmParms);
		while(st.hasMoreTokens()){
			String temp = st.nextToken();
			if(!temp.startsWith("-")){
				ret = false;
				return ret;
			}
		}
		return ret;
	}
}
