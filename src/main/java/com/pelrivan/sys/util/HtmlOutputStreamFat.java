/*
 * Writes an HTML report in the same call order as HtmlOutputStream, with larger fonts and coloured
 * backgrounds for the header and rows. Apart from close, none of its methods flush, so output can
 * stay in the writer's buffer until close is called. Row colours alternate through m_rowOdd, which
 * carries over from one table to the next.
 */
package com.pelrivan.sys.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

public class HtmlOutputStreamFat
{
   public HtmlOutputStreamFat( File file )
      throws Exception
   {
      m_file = file;
      m_ps = new PrintWriter( new FileOutputStream( file ) );
   }

   public PrintWriter getPrintStream()
   {
      return m_ps;
   }

   public File getFile()
   {
      return m_file;
   }

   public void close() throws Exception
   {
      // Only flush point of this class, so close must be called for buffered output to reach the
      // file.
      m_ps.flush();
      m_ps.close();
   }

   public void write( String str ) throws Exception
   {
      m_ps.println( str );
   }

   public void writeFileBegin( String title )
      throws Exception
   {
      m_ps.println( "<html>" );
      m_ps.println( "<head><title> "+title+"</title></head>" );
      m_ps.println( "<body>" );
      m_ps.println( "<font size=+2>" );
      
   }

   public void writeFileEnd()
      throws Exception
   {
      m_ps.println( "</body>" );
      m_ps.println( "</html>" );
      
   }

   public void writeTableBegin( String title, String[] headerColName )
      throws Exception
   {
      m_ps.println( "<table width=\"100%\" border=\"1\" cellpadding=\"5\">" );
      m_ps.println( "<caption> <b> <FONT SIZE=\"+3\">"+title+"</FONT>"+" </b></caption>" );
      m_ps.println( "   <tr>" );
      
      //HEADER INFO
      m_ps.println( "  <TR BGCOLOR=\"#333333\">");
      // Header cells go into the coloured header row opened above, in array order.
      for( int i=0; i < headerColName.length; ++i )
      {
         writeTableHeadCell( headerColName[i] );
      }
      m_ps.println( "   </tr>" );
      
   }

   public void writeTableRow( String[] data )
      throws Exception
   {
      m_ps.println( "   <tr>" );
      // The first row gets the first colour, and each call flips m_rowOdd; writeTableBegin never
      // resets it, so a new table continues the alternation.
      if (m_rowOdd) {
      m_ps.println( "  <TR BGCOLOR=\"#000099\">");
      m_rowOdd = !m_rowOdd;
      } else {
       m_ps.println( "  <TR BGCOLOR=\"#9999CC\">");
       m_rowOdd = !m_rowOdd;
        
      }
     
      for( int i=0; i < data.length; ++i )
      {
         writeTableRowCell( data[ i ] );
      }
      m_ps.println( "   </tr>" );
   }

   public void writeTableEnd() throws Exception
   {
      m_ps.println( "</table>" );
      
   }

   private void writeTableHeadCell( String msg ) throws Exception
   {
      // Header cells are written as td elements with white text, not as th.
      m_ps.println( "      <td align=\"center\"> <FONT SIZE=\"+4\" COLOR=\"#FFFFFF\">"+msg+"</FONT>"+" </td>" );
      
   }

   private void writeTableRowCell( String msg ) throws Exception
   {
      m_ps.println( "      <td align=\"center\"> <FONT SIZE=\"+3\" COLOR=\"#FFFFFF\">" + msg + "</FONT>"+" </td>" );
      
   }

   File m_file = null;
   PrintWriter m_ps = null;
   long m_startTime = 0;
   /**
    * True means the next row gets the first of the two colours.
    */
   boolean m_rowOdd = true;
}
