package com.syrerio.agent.install;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class UpdateNonStopProperties {

    private static final String COPYRIGHT = "\n\n"+
                "Licensed Materials - Property of Example Vendor\n"+
                "(C)Copyright Example Vendor 2004.\n"+
                "All Rights Reserved.\n" +
                "US Government Users Restricted Rights - Use, duplication \n" +
                "or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";

	/**
	 * Property variables to hold values to be deployed to nonstop.properties
	 * and smfnonstop.properties
	 */
    private String strSvcName;
    private int iPort;
    private String strInstallLoc;
    private String strAgentJVMParms = "null";
    
    /**Accessor method for service name
     * 
     * @return String The service name
     */
	public String getServiceName() {
		return strSvcName;
	}

	/**Mutator for service name
	 * 
	 * @param strSvcName String to be set
	 */
	public void setServiceName(String strSvcName) {
		this.strSvcName = strSvcName;
	}

	/**Accessor for port
	 * 
	 * @return The port to return
	 */
	public int getPort() {
		return iPort;
	}

	/**Mutator for port
	 * 
	 * @param iPort Int to be set
	 */
	public void setPort(int iPort) {
		this.iPort = iPort;
	}

	/**Accessor for install location
	 * 
	 * @return install location to be returned
	 */
	public String getInstallLoc() {
		return strInstallLoc;
	}

	/**Mutator for install location
	 * 
	 * @param strInstallLoc String to be set
	 */
	public void setInstallLoc(String strInstallLoc) {
		this.strInstallLoc = strInstallLoc;
	}

	/**
	 * This routine reads endpoint.properties file and sets the values of 
         * port and service for this instance
	 * 
	 * @return boolean
	 */
	public boolean readEPProperties(){
        Properties property = new Properties();
        String strEPPropFileName = getInstallLoc()+System.getProperty("file.separator")+
                "config"+System.getProperty("file.separator")+"endpoint.properties";

        try (FileInputStream fileInStrProperty = new FileInputStream(strEPPropFileName)) {

            property.load(fileInStrProperty);            
            setPort(Integer.parseInt(property.getProperty("ep.port")));
            if( (System.getProperty("os.name")).startsWith("Windows")){
            	setServiceName(property.getProperty("ServiceName"));
            }
            fileInStrProperty.close();

        }
        catch (Exception e) {
            System.out.println(e);
            return false;
        }        
        return true;
	}
	
	
	/**
	 * This routine updates nonstop.properties file with correct port and 
         * service name
	 *
	 */
    public boolean updateNonStopProperties(){

        Properties properties = new UnescapedProperties();
        String strNonStopPropFileName = getInstallLoc()+System.getProperty("file.separator")+
                "config"+System.getProperty("file.separator")+"nonstop.properties";
		try (FileInputStream fileInStrNonStopProperty = new FileInputStream(strNonStopPropFileName)) {

            String parms = null;
			properties.load(fileInStrNonStopProperty);
			
			parms = properties.getProperty("parameter");
			parms = addJVMparms(parms);
			properties.setProperty("parameter", parms);
			
			properties.setProperty("myport",String.valueOf(getPort()+4));
			
			properties.setProperty("port",String.valueOf(getPort()+5));
			
         	if( (System.getProperty("os.name")).startsWith("Windows")){
				properties.setProperty("myservice", getServiceName());
    	    }
			fileInStrNonStopProperty.close();

            FileOutputStream fileOutStrNonStopProperty = new FileOutputStream(strNonStopPropFileName);

            properties.store(fileOutStrNonStopProperty, null);

            fileOutStrNonStopProperty.close();

        }
        catch (Exception e) {
            System.out.println(e);
            return false;
        }
        return true;
    }
    
    /*
     * Helper method used during install to add the jvm parms to the 
     * nonstop.property file parms list.
     */
    private String addJVMparms(String parms){
    	if(strAgentJVMParms.equalsIgnoreCase("null")){
    		return parms;
    	}
    	StringBuffer ret = new StringBuffer("");
		//check if windows
		if(System.getProperty("os.name").toLowerCase().indexOf("windows") != -1){
			// For Windows executable format is
			// parameter = "-Dsomething1 -Dsomething2 -Dsomething3 ..."
			// we're going to add the jvm parms in front of -Dsomething1 
			ret.append("\"");
			ret.append(strAgentJVMParms);
			ret.append(" ");
			ret.append(parms.substring(1));
		
		}
		else{
			// For non-windows executable format is
			// parameter = java ... -Dsomething1 -Dsomething2 ....
			// we're going to add the jvm parms in just before -Dsomething1
			int firstparmLocation = parms.indexOf("-D");

			ret.append(parms.substring(0,firstparmLocation));
			ret.append(" ");
			ret.append(strAgentJVMParms);
			ret.append(" ");
			ret.append(parms.substring(firstparmLocation));
		}
		
		return ret.toString();
    }

	/**
	 * This routine updates smfnonstop.properties file with correct port and
	 * service name
	 */
	public boolean updateSmfNonStopProperties(){

        Properties properties = new UnescapedProperties();
        String strSmfNonStopPropFileName = getInstallLoc()+System.getProperty("file.separator")+
                                        "config"+System.getProperty("file.separator")+"smfnonstop.properties";

	try {

		FileInputStream fileInStrSmfNonStopProperty = new FileInputStream(strSmfNonStopPropFileName);

		properties.load(fileInStrSmfNonStopProperty);           
	
	       	properties.setProperty("myport",String.valueOf(getPort()+5));
		
		properties.setProperty("port",String.valueOf(getPort()+4));
		     
        	if( (System.getProperty("os.name")).startsWith("Windows")){
			properties.setProperty("service",getServiceName());
        	}

		fileInStrSmfNonStopProperty.close();

         	FileOutputStream fileOutStrSmfNonStopProperty = new FileOutputStream(strSmfNonStopPropFileName);

        	properties.store(fileOutStrSmfNonStopProperty, null);

               fileOutStrSmfNonStopProperty.close();

   	}
   	catch (Exception e) {
           System.out.println(e);
           return false;
   	}
	   return true;

    }
    
    /**
     * Reads endpoint.properties and updates nonstop.properties and
     * smfnonstop.properties with the port, service name and jvm parms.
     * 
     */
    boolean updateProperties(String[] args){
    	boolean successfulStatus = true;
    	
    	setInstallLoc(args[0]);
    	setAgentJvmParams(args[1]);
    	
    	// Read endpoint.properties for obtaining the service name and port
    	// information
		successfulStatus = readEPProperties();
		if(!successfulStatus)
		{
			return false;    		
		}

		// Update nonstop.properties file with port and service name for this instance
		successfulStatus = updateNonStopProperties();
		if(!successfulStatus)
		{
			return false;    		
		}

		// Update smfnonstop.properties file with port and service name for this instance
		successfulStatus = updateSmfNonStopProperties();
		if(!successfulStatus)
		{
			return false;    		
		}
    	
    	return successfulStatus;
    }
    
    /**
     * Code used to safely add the jvm parameters.
     * Checks the string inputed and if it is not null it validates
     * it before setting it to the jvm parms list object variable
     * @param string
     */
    private void setAgentJvmParams(String string) {
        	String params = string.trim();
    	if(params.equalsIgnoreCase("null")){
    		return;
    	}
    	
    	StringTokenizer st = new StringTokenizer(params);
    	while(st.hasMoreTokens()){
    		String temp = st.nextToken();
    		if(!temp.startsWith("-")){
    			System.err.println("The beanArguments.agentJVMParms install paramater is invalid.");
    			System.err.println("The value passed was \""+ string +"\"");
    			System.err.println("The token \""+temp+"\" is invalid because it does not start with a -");
    			System.err.println("The beanArguments.agentJVMParms value will be ignored and will not be applied to the agent JVM.");
                return;

    		}
    	}
    	strAgentJVMParms = params;
    	return;
    }

	/**
	 * This routine takes in the install location and the agent jvm parms.
	 */
    public static void main(String args[]) throws Exception
    {
        UpdateNonStopProperties updateNonStopProperties = new UpdateNonStopProperties();

        if(args.length < 2)
        {
        	throw new Exception(ResourceBundle.getBundle(com.syrerio.agent.install.resources.EPInstallResources.class.getName()).getString("INSUFFICIENT_ARGUMENTS"));
        }
                
        if(!updateNonStopProperties.updateProperties(args)){
        	throw new Exception(ResourceBundle.getBundle(com.syrerio.agent.install.resources.EPInstallResources.class.getName()).getString("FAIL_UPDATE_NONSTOP_PROPERTY"));
        }
		return;
    }
}
