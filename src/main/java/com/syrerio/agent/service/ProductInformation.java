package com.syrerio.agent.service;

import com.syrerio.srm.guid.GuidO;
import com.syrerio.srm.guid.GuidOFactory;
import com.syrerio.srm.guid.GuidStatusException;

import java.io.File;
import java.util.Vector;

/**
 * Gathers platform details, the agent GUID and OS command output into an HTML service file under
 * the install directory. getProdInfo must run before cleanUp, because cleanUp reads the file path
 * set there.
 */
public class ProductInformation
{
  public static final String COPYRIGHT =
      "\nLicensed Materials - Property of IBM\n"
      + "\nBTC-IBM Tivoli Common Agent\n"
      + "\nCopyright IBM Corp. 2002 All Rights Reserved\n"
      + "\nUS Government Users Restricted Rights - Use, duplication or disclosure"
      + "\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n";

  public static final String PRODUCT_NAME = "\nIBM Tivoli Common Agent Service Program";
  public static final String ERROR_EXIT_MESASGE = "Error. Exiting Service Tool";
  public static final String SUCCESS_EXIT_MESASGE =
      "Service completed successfully. Exiting Service Tool";
  public static final String SERVICE_TITLE =
      "Collecting service information for IBM ";
  public static final String ZIP_FILE_NAME = "CASservice.zip";
  public static final String SVC_HTML_FILE_NAME = "CASserviceInfo.html";
  public static final String SERVICE_FILE_MSG =
      "Service information has been collected in ";
  public static final String SEND_SERVICE_FILE_MSG =
      "Please send this file to IBM for diagnostic evaluation";
  public static final String ZIP_MSG = "Zipping up ";
  public static final String EXECUTE_TIME_MSG = "Execution time in seconds: ";
  public static final String SERVICE_USAGE = "Usage: please run the service script with " +
    "the fully qualified pathname.";

  private PlatformInformation sysInfo = null;
  private HtmlFile serviceFile = null;
  public String[] osInfo;
  public String versionInfo;

  /**
   * Platform information is collected once here and reused for the HTML file and the command list.
   */
  public ProductInformation()
  {
    sysInfo = new PlatformInformation();
    osInfo = sysInfo.getSystemInfo();
  }

  /**
   * Returns the argument as given; no state is stored.
   */
  public String setInstallDir(String installDir)
  {
    return installDir;
  }

    public void getProdInfo(String installDir)
  {
      // installDir is concatenated as given, so it must already end with a separator.
      String serviceFileName = installDir + SVC_HTML_FILE_NAME;

      // Create file for writing output to
      serviceFile = new HtmlFile( serviceFileName );

      // Start html document file, contains tags, header & title
      serviceFile.openHTML( PRODUCT_NAME );

      // Write addition of all system info to html doc
      serviceFile.writeSystemInfo( osInfo, SERVICE_TITLE, installDir );

      // Write Common Agent GUID
      serviceFile.writeGUID( getGUID() );

      // get cmd information
      CommandInformation cmdInfo= new CommandInformation();

      // Build list of dependent commands
      Vector cmdList = sysInfo.buildCommandList(installDir);

      // Run commands
      processCmds( cmdInfo, cmdList, installDir );

      // close html doc
      serviceFile.closeHTML();
  }

  public String getVersion(String install_dir)
  {
      int btcIndex = 0;
      String version = "Get version from BTCxxxxxx filename.";

      // Get a list of all the files in the File set
      File f = new File(install_dir);
      // If the path is not a directory, the placeholder text is returned unchanged.
      if (f.isDirectory())
      {
          String[] files = f.list();
          for (int i=0; i < files.length; i++)
          {
              // Any entry containing BTC anywhere in its name, with ten characters from BTC on,
              // matches. When several match, the last one listed wins, and the listing order is
              // not defined.
              btcIndex = files[i].indexOf("BTC", 0);
              if (btcIndex >= 0 && files[i].length() >= btcIndex + 10)
              {
                  // release, level and major digits sit at fixed positions after BTC in the file name
                  String verRel = files[i].substring(btcIndex+5,btcIndex+6);
                  // Characters 5, 7 and 9 counted from BTC become the R.x.y parts.
                  String verLvl = files[i].substring(btcIndex+7,btcIndex+8);
                  String verMaj = files[i].substring(btcIndex+9,btcIndex+10);
                  version = "Common Agent Version = R"+verRel+"."+verLvl+"."+verMaj;
              }
          }
      }
      return version;
  }

  public String getVersionFN(String install_dir)
  {
    String versionFN = "";
    int btcIndex = 0;

    // Get a list of all the files in the File set
    File f = new File(install_dir);
    if (f.isDirectory())
    {
      String[] files = f.list();
      for (int i=0; i < files.length; i++)
      {
        // Uses the match of getVersion without its length rule, so both pick the same last BTC
        // entry when its name holds the digits. Returns "" when nothing matches.
        btcIndex = files[i].indexOf("BTC", 0);
        if (btcIndex >= 0)
        {
          versionFN = files[i];
        }
      }
    }
    return versionFN;
  }

  public String getGUID()
  {
    String guid = "GUID Read Error.";
    GuidOFactory guidOFactory = null;
    GuidO guido = null;

    try
    {
      guidOFactory = new GuidOFactory();
      // A GuidStatusException leaves guido null, and the placeholder text is returned instead.
      guido = guidOFactory.readGuid();
    } catch (GuidStatusException gsE) {

    }

    if (guido != null) {
      guid = "Common Agent GUID = \"" + guido.toString() + "\"";
    }
    return guid;
  }

  /**
   * Each non-empty command gets its own section nested inside the outer OS-commands section.
   * Command output is written only when runCmd returns 0.
   */
  private void processCmds( CommandInformation cmdInfo, Vector cmdList,
                            String installDir )
  {
    int rc = 0;
    String cmdStr = "";
    String buffer = "";
    serviceFile.openHTMLSection("Executing OS Commands...");

    for (int i = 0; i < cmdList.size(); i++)
    {
      cmdStr = (String)cmdList.get( i );
      if ( !(cmdStr.equals("")) )
      {
          serviceFile.openHTMLSection( cmdStr );
          serviceFile.printTrace( "Cmd str to execute is ->" + cmdStr + "<-" );

          rc = cmdInfo.runCmd( cmdStr );
          if (rc == 0)
          {
            while( (buffer = cmdInfo.getLine()) != null )
            {
              serviceFile.printTrace( buffer );
            }
          }
          else
          {
              serviceFile.printTrace("ERROR Running cmd: " + cmdStr );
          }

          // cleanCmd is called whether the command succeeded or failed.
          cmdInfo.cleanCmd();

          serviceFile.printTrace( " " );
          serviceFile.closeHTMLSection();
      }
    }

    // Closes the outer section opened at the start; opens and closes must stay paired to keep the
    // HTML nesting valid.
    serviceFile.closeHTMLSection();

    // write blank line between sections
    serviceFile.printTrace( " " );

    cmdStr=null;
  }

  /**
   * Requires getProdInfo to have run, since serviceFile is set there. Must run after zipping,
   * because both files it deletes are among the zipped files.
   */
  public void cleanUp()
  {
      // Cleanup temp files used to get info
      // delete temp service file used to get info
      File f = new File( serviceFile.getFile() );
      f.delete();
      if( sysInfo.doesMsInfoExist() )
      {
          boolean deleted = true;
          File msInfoFile = new File( sysInfo.getMsReportPath() );
          deleted = msInfoFile.delete();
          if( !deleted )
          {
              System.out.println( "Could not delete the file: " +
                                  sysInfo.getMsReportPath() );
              System.out.println("Please delete it manually\n");
          }
      }
  }

}
