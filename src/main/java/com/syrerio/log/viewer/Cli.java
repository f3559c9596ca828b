package com.syrerio.log.viewer;

import com.ibm.log.ConsoleHandler;
import com.ibm.log.CorporateLevelLogger;
import com.ibm.log.Level;
import com.ibm.log.LevelLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;

/**
 *
 * The log viewer's command line:
 *    Cli [-style HTML|TEXT|ASCII] [-out file] [-query "select ..."] [-trace] file ...
 * It reads each XML log file on a thread of its own, merges the records in
 * time order and writes those the query keeps, as HTML (the default) or
 * text, to the output file or standard output. Errors go to standard error,
 * and traces too when -trace is given.
 *
 */
public class Cli
{
   static final String MESSAGE_FILE = "com.syrerio.log.viewer.viewermsg";

   static LevelLogger pdlogger = newLogger( "viewer", Level.INFO );
   private static CorporateLevelLogger tracer = (CorporateLevelLogger) newLogger( "viewer.trace", Level.DEBUG_MAX );

   public static void main( String[] args )
   {
      int rc = run( args );
      if ( rc != 0 )
         System.exit( rc );
   }

   /**
    * Runs the viewer; 0 when the merge ran, 1 on a bad query or output file, 2 on bad arguments.
    */
   static int run( String[] args )
   {
      Config cnfg = new Config();
      cnfg.style = "HTML";
      String out = null;
      String query = "select default";
      boolean trace = false;
      int i = 0;
      for ( ; i < args.length && args[i].startsWith("-"); i++ )
      {
         if ( args[i].equals("-trace") )
            trace = true;
         else if ( i + 1 >= args.length )
            return usage();
         else if ( args[i].equals("-style") )
            cnfg.style = args[++i];
         else if ( args[i].equals("-out") )
            out = args[++i];
         else if ( args[i].equals("-query") )
            query = args[++i];
         else
            return usage();
      }
      if ( i >= args.length || !( cnfg.style.equalsIgnoreCase("HTML") ||
           cnfg.style.equalsIgnoreCase("TEXT") || cnfg.style.equalsIgnoreCase("ASCII") ) )
         return usage();
      tracer.setLogging( trace );
      cnfg.inputFiles = new String[args.length - i];
      System.arraycopy( args, i, cnfg.inputFiles, 0, cnfg.inputFiles.length );

      QueryTree qt;
      try
      {
         qt = new QueryTree( query );
      }
      catch( IllegalArgumentException e )
      {
         return 1;
      }
      try
      {
         cnfg.stream = out == null ? new PrintWriter( new OutputStreamWriter(System.out, "UTF-8") )
               : new PrintWriter( new OutputStreamWriter(new FileOutputStream(out), "UTF-8") );
      }
      catch( Exception e )
      {
         error( Level.FATAL, Cli.class, "run", "no_output_file", new Object[] { out, e } );
         return 1;
      }
      setViewerHome();

      LogBuffer[] lb = new LogBuffer[cnfg.inputFiles.length];
      Thread[] readers = new Thread[lb.length];
      for ( int j = 0; j < lb.length; j++ )
      {
         lb[j] = new LogBuffer();
         readers[j] = new Thread( new LogReader(cnfg.inputFiles[j], lb[j]) );
         readers[j].start();
      }
      new Merge( lb, qt, cnfg );
      // A reader reports a bad file after handing on its end of stream.
      for ( int j = 0; j < readers.length; j++ )
      {
         try
         {
            readers[j].join();
         }
         catch( InterruptedException e )
         {
            break;
         }
      }
      if ( out == null )
         cnfg.stream.flush();
      else
         cnfg.stream.close();
      return 0;
   }

   public static void trace( Level level, Object o, String method, String text )
   {
      tracer.text( level, o, method, text );
   }

   public static void error( Level level, Object o, String method, String key, Object[] params )
   {
      ((CorporateLevelLogger) pdlogger).message( level, o, method, key, params );
   }

   public static void warn( Level level, Object o, String method, String key, Object[] params )
   {
      ((CorporateLevelLogger) pdlogger).message( level, o, method, key, params );
   }

   private static int usage()
   {
      error( Level.ERROR, Cli.class, "run", "usage", null );
      return 2;
   }

   /**
    * Without a VIEWER_HOME setting the style sheets are taken from where they
    * were shipped, beside these classes, when that is a directory.
    */
   private static void setViewerHome()
   {
      URL css = Cli.class.getResource( "imperative_ie5.css" );
      try
      {
         if ( System.getProperty("VIEWER_HOME") == null && css != null && css.getProtocol().equals("file") )
            System.setProperty( "VIEWER_HOME",
                  new File(css.toURI()).getParentFile().getPath() + File.separator );
      }
      catch( Exception e )
      {
         // the missing_css warning tells the user
      }
   }

   private static LevelLogger newLogger( String name, Level level )
   {
      CorporateLevelLogger l = new CorporateLevelLogger( name );
      l.setMessageFile( MESSAGE_FILE );
      l.setLevel( level );
      l.addHandler( new ConsoleHandler() );
      return l;
   }
}
