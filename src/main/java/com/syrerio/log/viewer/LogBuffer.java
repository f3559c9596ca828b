package com.syrerio.log.viewer;

import com.ibm.log.Level;

/**
 *
 * Single-slot buffer used to hand log records from a reader
 * thread to the merge.
 *
 */
public class LogBuffer
{
   private static String version  = "1.4 03/05/01 14:09:25 1";
   LogRecord lr;
   boolean full = false;

   /**
    * Blocks until a record is present, then removes it. A null record is a valid value here: it is
    * how a reader marks the end of its stream.
    */
   public synchronized LogRecord getEvent()
   {
      Cli.trace( Level.DEBUG_MAX,  this, "getEvent",  "enter getEvent" );
      //wait until there is an event available
      while( !full )
      {
         try
         {
            wait();
         }
         catch( Exception e )
         {
            Cli.error( Level.FATAL, this, "getEvent", "get_exception",
                  new Object[] { e } );
         }
      }

      //now return it
      LogRecord lrtemp = lr;
      full = false;
      // Wakes a thread blocked in putEvent so the reader can hand over its next record.
      notify();

      Cli.trace( Level.DEBUG_MAX,  this, "getEvent",  "exit getEvent" );
      return( lrtemp );
   }

   /**
    * Leaves full set, so the following getEvent returns this same record without waiting.
    */
   public synchronized LogRecord peekEvent()
   {
      Cli.trace( Level.DEBUG_MAX,  this, "peekEvent",  "enter peekEvent" );
      //wait until there is an event available.
      while( !full )
      {
         try
         {
            wait();
         }
         catch( Exception e )
         {
            Cli.error( Level.FATAL, this, "peekEvent", "peek_exception",
                  new Object[] { e } );
         }
      }

      // Return the LogRecord but don't remove it from the buffer.
      Cli.trace( Level.DEBUG_MAX,  this, "peekEvent",  "exit peekEvent" );
      return( lr );
   }

   public synchronized void putEvent( LogRecord newLr )
   {
      Cli.trace( Level.DEBUG_MAX,  this, "putEvent",  "enter putEvent" );
      // If buffer is full then wait until its empty.
      while( full )
      {
         try
         {
            wait();
         }
         catch( Exception e )
         {
            Cli.error( Level.FATAL, this, "putEvent", "put_exception",
                  new Object[] { e} );
         }
      }

      lr = newLr;
      full = true;
      notify();

      Cli.trace( Level.DEBUG_MAX,  this, "putEvent",  "exit putEvent" );
   }
}
