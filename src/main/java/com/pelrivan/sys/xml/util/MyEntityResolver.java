package com.pelrivan.sys.xml.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

//====================================================================
//
// Handles requests for external parsed entities.
// Converts the loaction of the entity given by its system id (a URL)
// to a filename and looks for this file in the directory given to
// the constructor.
//
//====================================================================

public class MyEntityResolver implements EntityResolver
{
   private String m_dtdPath = null;

   public MyEntityResolver(String dtdPath)
   {
       m_dtdPath = dtdPath;
   }

   public InputSource resolveEntity(String publicId, String systemId)
       throws org.xml.sax.SAXException
   {
       // Only the last path segment of the system id is kept, so "a/b/x.dtd" is looked up as
       // dtdPath/x.dtd.
       String filename = (new File(systemId)).getName();
       String pathname = m_dtdPath + File.separator + filename;

       InputSource is = null;
       BufferedReader bufReader = null;

       try
       {
           // A missing file becomes a SAXException with the not-found message, which ends the
           // parse.
           bufReader = new BufferedReader( new FileReader(new File(pathname)));
       }
       catch (FileNotFoundException fnfe) { throw new SAXException( fnfe.getMessage());}

       is = new InputSource(bufReader);
       return is;
   }
}
