package com.syrerio.log.viewer;

import java.io.PrintWriter;

/**
 *
 * The settings of one viewer run: the output style (HTML, TEXT or ASCII),
 * the stream the output goes to and the input files.
 *
 */
public class Config
{
   String style;
   PrintWriter stream;
   String[] inputFiles;
}
