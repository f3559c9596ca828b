/*
 * Holds the fields of one parsed Message or Trace record as strings, plus timeMillis, which the
 * merge compares to order records across files, and a table of key/value pairs. my_clone copies
 * the defaults into a new record at each record start, and unpackLogAttribs renders the table as
 * text.
 */
package com.syrerio.log.viewer;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 *
 * Holds the fields of a single log record.
 *
 */
public class LogRecord
{
   private static String version  = "1.7 03/05/01 14:09:26 1";
   String element;
   String time;
   /**
    * Stays 0 when no Millis attribute was read, so such a record sorts ahead of any record with a
    * positive time.
    */
   long timeMillis;
   String server;
   String serverFormat;
   String productId;
   String component;
   String productInstance;
   String logText;
   String sourceFile;
   String sourceMethod;
   String sourceLine;
   String correlationId;
   String principal;
   String process;
   String thread;
   String stackTrace;
   String messageId;
   String messageSeverity;
   String traceLevel;
   String transInfoType;
   String transInfoCatalog;
   String transInfoSetId;
   String transInfoMsgKey;
   /**
    * Keys and values from Value elements; null until the first one arrives.
    */
   Hashtable logAttribs;


   public LogRecord my_clone()
   {
      LogRecord temp = new LogRecord();
      // element is NOT cloned.

      temp.time = time;
      temp.timeMillis = timeMillis;
      temp.server = server;
      temp.serverFormat = serverFormat;
      temp.productId = productId;
      temp.component = component;
      temp.productInstance = productInstance;
      temp.logText = logText;
      temp.sourceFile = sourceFile;
      temp.sourceMethod = sourceMethod;
      temp.sourceLine = sourceLine;
      temp.correlationId = correlationId;
      temp.principal = principal;
      temp.process = process;
      temp.thread = thread;
      temp.stackTrace = stackTrace;
      temp.messageId = messageId;
      temp.messageSeverity = messageSeverity;
      temp.traceLevel = traceLevel;
      temp.transInfoType = transInfoType;
      temp.transInfoCatalog = transInfoCatalog;
      temp.transInfoSetId = transInfoSetId;
      temp.transInfoMsgKey = transInfoMsgKey;
      // Copies the reference only, so the clone and its source share one table.
      temp.logAttribs = logAttribs;

      return(temp);
   }

   /**
    * Emits "key=value " per entry, each followed by a space, in Hashtable enumeration order; e.g.
    * one entry a=1 gives "a=1 ", and a null table gives "".
    */
   public String unpackLogAttribs()
   {
      StringBuffer output;

      if ( logAttribs != null )
      {
         Enumeration keys = logAttribs.keys();
         String key;
         String val;
         output = new StringBuffer();
         while ( keys.hasMoreElements() )
         {
            key = keys.nextElement().toString();
            val = logAttribs.get(key).toString();
            output.append( key + "=" + val + " " );
         }
         return(output.toString());
      }
      else
         return( "" );
   }
}
