/*
 * Writes a simple HTML report to a file through a PrintWriter, one line per tag. Callers are
 * expected to call writeFileBegin, then for each table writeTableBegin, writeTableRow for each row
 * and writeTableEnd, then writeFileEnd and close; the class prints tags only and does not check
 * this order. Every write method flushes, so the file reflects each call once it returns.
 */
package com.pelrivan.sys.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Date;

public class HtmlOutputStream
{
   public HtmlOutputStream( File file )
      throws Exception
   {
      m_file = file;
      // FileOutputStream replaces any existing content; PrintWriter reports later write errors
      // through checkError rather than by throwing.
      m_ps = new PrintWriter( new FileOutputStream( file ) );
   }

   public PrintWriter getPrintStream()
   {
      // Returns the same writer, so raw output interleaves with the tag methods in call order.
      return m_ps;
   }

   public File getFile()
   {
      return m_file;
   }

   public void close() throws Exception
   {
      m_ps.flush();
      m_ps.close();
   }

   public void write( String str ) throws Exception
   {
      m_ps.println( str );
      m_ps.flush();
   }

   public void writeFileBegin( String title )
      throws Exception
   {
      m_ps.println( "<html>" );
      m_ps.println( "<head><title> "+title+"</title></head>" );
      m_ps.println( "<body>" );
      Date now = new Date();
      m_ps.flush();
   }

   public void writeFileEnd()
      throws Exception
   {
      m_ps.println( "</body>" );
      m_ps.println( "</html>" );
      m_ps.flush();
   }

   public void writeTableBegin( String title, String[] headerColName )
      throws Exception
   {
      m_ps.println( "<table width=\"100%\" border=\"1\" cellpadding=\"5\">" );
      m_ps.println( "<caption> <b> "+title+" </b></caption>" );
      m_ps.println( "   <tr>" );
      // One header cell per name, in array order, inside a single header row.
      for( int i=0; i < headerColName.length; ++i )
      {
         writeTableHeadCell( headerColName[i] );
      }
      m_ps.println( "   </tr>" );
      m_ps.flush();
   }

   public void writeTableRow( String[] data )
      throws Exception
   {
      m_ps.println( "   <tr>" );
      // One cell per array element; a row whose length differs from the header is written as
      // given.
      for( int i=0; i < data.length; ++i )
      {
         writeTableRowCell( data[ i ] );
      }
      m_ps.println( "   </tr>" );
      m_ps.flush();
   }

   public void writeTableEnd() throws Exception
   {
      m_ps.println( "</table>" );
      m_ps.flush();
   }

   private void writeTableHeadCell( String msg ) throws Exception
   {
      m_ps.println( "      <th align=\"center\"> "+msg+" </th>" );
      m_ps.flush();
   }

   private void writeTableRowCell( String msg ) throws Exception
   {
      m_ps.println( "      <td align=\"center\"> " + msg + " </td>" );
      m_ps.flush();
   }

   File m_file = null;
   PrintWriter m_ps = null;
}
