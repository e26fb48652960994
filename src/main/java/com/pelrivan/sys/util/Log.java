/*
 * Appends one line, ended by the platform line separator, to a text file; every call opens and
 * closes the file, and any failure is printed rather than thrown.
 */
package com.pelrivan.sys.util;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class Log {

    public static void print( String str)
    {
        try
        {
           String ls = System.getProperty("line.separator");
           // Opening with append set to true keeps earlier lines; the relative name resolves
           // against the working directory.
           BufferedWriter bw = new BufferedWriter( new FileWriter( "Log.txt", true));
           try
           {
              bw.write( str+ls);
           }
           finally
           {
              // Closing flushes the buffered text, so without it the line may never reach the
              // file.
              bw.close();
           }
        }
        catch ( Exception e)
        {
             System.out.println("Log Error:  "+e.getMessage());
        }
    }

    public static void print( String str, String fileName)
    {
        try
        {
           String ls = System.getProperty("line.separator");
           BufferedWriter bw = new BufferedWriter( new FileWriter( fileName, true));
           try
           {
              bw.write( str+ls);
           }
           finally
           {
              bw.close();
           }
        }
        catch ( Exception e)
        {
             System.out.println("Log Error:  "+e.getMessage());
        }
    }

}
