package com.syrerio.log.viewer;

import com.ibm.log.Level;

import java.io.PrintWriter;

/**
 *
 * This class merges the log buffers in timestamp order and writes
 * the records matching the parsed query to the output stream.
 *
 */
public class Merge
{
   private static String version  = "1.7 03/05/01 14:09:27 1";
   String style;

   /**
    * Performs the whole merge in the constructor, blocking on the buffers until every reader has
    * ended its stream.
    */
   public Merge( LogBuffer[] lb, QueryTree qt, Config cnfg )
   {
      boolean looping = true;
      String style = cnfg.style;
      PrintWriter stream = cnfg.stream;

      Cli.trace( Level.DEBUG_MID,  this, "main",  "Enter merge routine" );
      this.style = style;
      if ( lb != null )
      {

         String header;

         // output the formating header for this stream.
         header = getHeader(qt.root.left,squashArray(cnfg.inputFiles));
         if (header != null)
            stream.println(header);

         // variables used to merge records in order
         LogRecord test_lr = null;
         LogRecord record = null;
         long low_timestamp;
         int		low_stream;
         String	output_string;
         int loop1;

         // Each round peeks every buffer. peekEvent waits until that reader has a record or its
         // end marker, so output never gets ahead of a slower file. An ended buffer keeps its
         // null, since peek never removes it.
         while( looping )
         {
            // set low_timestamp to the max value of the long variable
            low_timestamp = Long.MAX_VALUE;
            // set low_stream to -1 to signify no stream was chosen
            low_stream = -1;
            // Check each of the input streams.
            for( loop1=0; loop1<lb.length; loop1++)
            {
               // Peek at the top record.
               test_lr = lb[loop1].peekEvent();
               // Check to see if we got anything of value.
               if ( test_lr != null)
               {
                  Cli.trace( Level.DEBUG_MAX,  this, "Merge",  "Compare timestamp:" +
                        test_lr.timeMillis );
                  // Strict less-than: on equal timestamps the lower buffer index wins. A record
                  // without Millis has timeMillis 0 and sorts first; one at Long.MAX_VALUE is
                  // never picked.
                  if ( test_lr.timeMillis < low_timestamp )
                  {
                     low_timestamp = test_lr.timeMillis;
                     low_stream = loop1;
                  }
               }
               else
               {
                  Cli.trace( Level.DEBUG_MAX,  this, "Merge",  "Compare timestamp: null" );
               }
            }

            if (low_stream != -1 )
            {
               // Get the lowest timestamped stream
               test_lr = lb[low_stream].getEvent();

               // Records failing the query are still removed from their buffer, just not printed.
               if ( qt.eval(test_lr) == true )
               {
                  record = test_lr;
                  output_string = formatRecord(record,qt.root);

                  // output this stuff to the correct stream.
                  stream.println( output_string );
               }
            }
            else
            {
               Cli.trace( Level.DEBUG_MAX,  this, "Merge",  "Completed merge" );
               looping=false;
            }
         }

         // Output the trailer to the stream
         String trailer;
         trailer=getTrailer();
         if (trailer != null )
            stream.println(trailer);

      }
      else
      {
         Cli.trace( Level.DEBUG_MID,  this, "main",  "Merge called with null parameter" );
         return;
      }
      Cli.trace( Level.DEBUG_MID,  this, "main",  "Exit merge routine" );
   }

   // formatRecord needs to render the output into the format required
   public String formatRecord(LogRecord lr, TreeNode start )
   {
      String rc = " ";

      Cli.trace( Level.DEBUG_MAX,  this, "formatRecord", "format a record" );
      if( lr == null )
         return( null );

      if (style == null)
         return( null );
      // ASCII and TEXT share one formatter. Any other style yields a single space.
      if (style.equalsIgnoreCase("HTML"))
         rc = new HTMLFormatter( start.left ).format( lr );
      else if (style.equalsIgnoreCase("ASCII") )
         rc = new AsciiFormatter( start.left ).format( lr );
      else if (style.equalsIgnoreCase("TEXT") )
         rc = new AsciiFormatter( start.left ).format( lr );

      return(rc);
   }


   // getHeader is used to obtain the header text for the current log format
   public String getHeader( TreeNode current, String fileNames)
   {
      String rc=null;
      String showTitles=null;
      if (style.equalsIgnoreCase("HTML"))
      {
         Cli.trace( Level.DEBUG_MAX,  this, "getHeader", "get HTML header" );
         HTMLFormatter hf;
         hf = new HTMLFormatter(current);
         // Only SHOWTITLE=false (any case) hides the file names. Unset or any other value shows
         // them.
         showTitles = System.getProperty("SHOWTITLE");
         if (showTitles== null) showTitles = "true";
         if (showTitles.equalsIgnoreCase("false") )
            rc = hf.getHeader(null);
         else
            rc = hf.getHeader(fileNames);
      }
      return(rc);
   }


   // getTrailer is used to obtain the trailer text for the current log format
   public String getTrailer()
   {
      String rc=null;
      if (style.equalsIgnoreCase("HTML"))
      {
         Cli.trace( Level.DEBUG_MAX,  this, "getTrailer", "get HTML trailer" );
         rc = new HTMLFormatter(null).getTrailer();
      }
      return(rc);
   }

   /**
    * Joins with ", "; {"a.log","b.log"} gives "a.log, b.log". The array must not be empty: the
    * last element is read unconditionally.
    */
   private String squashArray( String[] ar )
   {
      StringBuffer ret = new StringBuffer( "" );
      int loop;

      for ( loop=0; loop<ar.length-1; loop++ )
      {
         ret.append(ar[loop]);
         ret.append(", ");
      }
      ret.append(ar[loop]);
      return( ret.toString() );
   }
}
