package com.syrerio.agent.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/******************************************************************************
* Collects service information for the Common Agent into an HTML file via
* ProductInformation and zips it together with the agent's certificates,
* configuration, logs and install log.
******************************************************************************/

public class Service {

  public static void main(String[] args)
  {
    // Start timer in Mills
    long startTime = System.currentTimeMillis();

    // Create ProductInformation object
    ProductInformation prodInfo = new ProductInformation();

    // expects two arguments, the first being the installation dir
    if ( args.length != 2 )
    {
        System.out.println( ProductInformation.SERVICE_USAGE );
        System.out.println( ProductInformation.ERROR_EXIT_MESASGE );
        System.exit(1);
    }
    else if ( args[0] != null )
    {
        String casBaseDir = "";
        casBaseDir = prodInfo.setInstallDir(args[0]);

        // Every path below is built by plain concatenation, so casBaseDir must end with a
        // separator. On Windows the last character of the argument is dropped; elsewhere a
        // separator is appended.
        if (System.getProperty("os.name").startsWith("Windows"))
        {
            if (casBaseDir.length() > 1)
            {
                casBaseDir = casBaseDir.substring(0,casBaseDir.length()-1);
            }
        }
        else
        {
            casBaseDir = casBaseDir + File.separator;
        }

        // printout the common agent version
        System.out.println( ProductInformation.PRODUCT_NAME );
        String versionInfo = prodInfo.getVersion( casBaseDir );
        System.out.println( versionInfo );
        System.out.println( ProductInformation.COPYRIGHT );

        // delete the zip file in case its already there
        String serviceFile = casBaseDir + ProductInformation.ZIP_FILE_NAME;
        File svcFile = new File( serviceFile );
        svcFile.delete();

        // get product information
        System.out.println( ProductInformation.SERVICE_TITLE + "Please wait..." );

        // Must run before the zip list is processed, because it writes the HTML file zipped below.
        prodInfo.getProdInfo( casBaseDir );

        // Build list of dir's & files to zip up
        Vector dirsOrFiles = new Vector();
        dirsOrFiles.add(casBaseDir + "cert" + File.separator);
        dirsOrFiles.add(casBaseDir + "config" + File.separator);
        dirsOrFiles.add(casBaseDir + "logs" + File.separator);
        String versionFN = prodInfo.getVersionFN(casBaseDir);
        if (!versionFN.equals(""))
        {
            // with no BTC file the base directory itself would be queued
            dirsOrFiles.add(casBaseDir + versionFN);
        }
        dirsOrFiles.add(casBaseDir + "epInstall.log");
        dirsOrFiles.add(casBaseDir + ProductInformation.SVC_HTML_FILE_NAME);

        if (System.getProperty("os.name").startsWith("Windows"))
        {
            // the ms info report is only produced on Windows
            dirsOrFiles.add(casBaseDir + "msinfo.txt");
        }

        // zip info directories & files together
        String startDirOrFile = null;
        boolean zipped = false;
        ZipOutputStream ouF = null;
        try
        {
            // create output stream for zip file
            ouF = new ZipOutputStream ( new FileOutputStream ( serviceFile ));
            // zip it up...
            while( dirsOrFiles.size() > 0 )
            {
                startDirOrFile = (String)dirsOrFiles.remove(0);

                // Get a list of all the files in the File set
                File f = new File(startDirOrFile);
                if (f.isDirectory())
                {
                    String[] files = f.list();
                    for (int i=0; i < files.length; i++)
                    {
                        String inString = startDirOrFile + files[i];
                        if (new File(inString).isFile())
                        {
                            System.out.println( ProductInformation.ZIP_MSG + inString );
                            zipIt( ouF, inString ); // write file to the zip file
                        }
                        else if (new File(inString).isDirectory())
                        {
                            // add directory to the list, for later processing
                            dirsOrFiles.add(inString + File.separator);
                        }
                    }
                }
                else if (f.isFile())
                {
                    // write file to the zip file
                    System.out.println( ProductInformation.ZIP_MSG + f.getPath() );
                    zipIt( ouF, f.getPath() );
                }
                else
                {
                    // A missing entry is reported and skipped, and the zip is still written.
                    System.out.println("File not found - " + f.getPath());
                }
            }
            ouF.flush();
            ouF.finish();
            ouF.closeEntry();
            // make sure this method is invoked last
            ouF.close();
            zipped = true;

        } catch( Exception e ) { e.printStackTrace(); }
        finally
        {
            // Runs even when zipping throws, so the archive is finished with what it holds, the
            // temporary files are removed and the closing messages are printed either way.
            try { if (ouF != null) ouF.close(); } catch( IOException e ) { e.printStackTrace(); }
            prodInfo.cleanUp();

            // show total execution time in seconds
            long endTime = System.currentTimeMillis();
            // Integer division truncates, so 2999 ms prints 2.
            System.out.println( ProductInformation.EXECUTE_TIME_MSG +
                                (endTime - startTime)/1000 );

            System.out.println( ProductInformation.SERVICE_FILE_MSG + serviceFile );
            System.out.println( ProductInformation.SEND_SERVICE_FILE_MSG );
            System.out.println( zipped ? ProductInformation.SUCCESS_EXIT_MESASGE
                                       : ProductInformation.ERROR_EXIT_MESASGE );
        }
        if (!zipped)
        {
            System.exit(1);
        }
    }
  } // main

  /**
   * The entry name is the full path as given, so archive entries carry the install directory path.
   * Returns the IOException message, or "" on success.
   */
  private static String zipIt(ZipOutputStream aZipOutStream, String aName)
  {
      String error = "";

      try ( FileInputStream inF = new FileInputStream( aName ) )
      {
          // The input is opened first, so a file that cannot be opened adds no entry.
          aZipOutStream.putNextEntry( new ZipEntry(aName) );
          int leng = 0;
          leng = aName.length();
          // The buffer is sized by the length of the name, not the file: a 40-character path reads
          // at most 40 bytes per call.
          byte[] buf = new byte [leng];
          int len = 0;
          while ( (len = inF.read(buf)) > 0 )
          {
              aZipOutStream.write(buf, 0, len);
          }
          inF.close();

      } catch ( IOException e ) {

          error = e.getMessage();
          e.printStackTrace();
          System.out.println("Error Zipping up " + aName);
          System.out.println("Error = " + e.getMessage() + ".\r\n");
          System.out.println("Stack = " + e.toString() + ".\r\n");
      }

      return error;

  } // zipIt

} // Service
