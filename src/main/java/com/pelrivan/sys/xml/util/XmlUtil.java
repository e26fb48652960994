/*
 * Helpers for SAX parsing and for checking and escaping names and text. getSAXParser builds a
 * namespace-aware reader, and setPreferences attaches handlers, sets its features and adds an
 * entity resolver built from the shared DTD path. setDTDPath must therefore run before
 * setPreferences for the path to reach that reader. The other static methods check step names
 * against a fixed character set and escape angle brackets.
 */
package com.pelrivan.sys.xml.util;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;

public class XmlUtil
{
    /**
     * Shared by all callers and read only when setPreferences builds a resolver, so a later change
     * does not reach readers already configured.
     */
    static String     m_dtdPath = ".";

    public static XMLReader   getSAXParser()
    {
        SAXParserFactory spf = SAXParserFactory.newInstance ();
        spf.setNamespaceAware(true);
        SAXParser parser = null;
        try 
        {
            parser = spf.newSAXParser();
            return parser.getXMLReader(); 
        } 
        catch (Exception ex) 
        {
            System.out.println("Unable to instantiate Crimson XML Parser Class ");
            System.err.println(ex);
            // A parser that cannot be created ends the process with status 1 instead of returning
            // to the caller.
            System.exit(1);
        }
        return null;
    }

    public static void setDTDPath (String p)
    {
        m_dtdPath = p;
    }

    public static void  setPreferences(XMLReader reader,
            ContentHandler cont, LexicalHandler lex, ErrorHandler err)
    {
        reader.setContentHandler(cont);

        // With null the reader keeps whatever error handler it already had.
        if (err != null)
            reader.setErrorHandler(err);

        // All settings share one try, so the first one the reader rejects skips every step after
        // it. The error is printed and not rethrown.
        try
        {
            if (lex != null)
                reader.setProperty
                        ("http://xml.org/sax/properties/lexical-handler", lex);

            reader.setFeature("http://xml.org/sax/features/namespace-prefixes",true);
            reader.setEntityResolver(new MyEntityResolver (m_dtdPath));
            reader.setFeature("http://xml.org/sax/features/validation",false);
        }
        catch (Exception ex)
        {
            System.out.println ("XMLUtil.setPreferences Error: Preferences Not Set: ");

            System.out.println (ex.getMessage());
        }
    }

    public static boolean isValidStepName(String stepName)
    {
        // A null name throws NullPointerException, and an empty one throws
        // StringIndexOutOfBoundsException from charAt(0). Example: "_a1" and "a-b" pass, since '-'
        // is not in INVALID_STEP_NAME_CHARS, while "1a" and "a.b" fail.
        boolean startsWithLetter = (Character.isLetter(stepName.charAt(0))
                || stepName.charAt(0) == '_');
        return startsWithLetter
                && !stringContains(stepName.substring(1),
                        INVALID_STEP_NAME_CHARS);
    }

    public static boolean stringContains(String toCheck, String toFind)
    {
        boolean result = false;

        // Returns true at the first character of toCheck that occurs in toFind, and an empty
        // toCheck gives false. Example: ("a.b", "./") finds '.' at index 1.
        for (int i = 0; i < toCheck.length(); i++)
        {
            if (toFind.indexOf(toCheck.substring(i, i + 1)) >= 0)
            {
                result = true;
                break;
            }
        }

        return result;
    }    

     /**
      * Escapes only '<' and '>'; "a<b&c" becomes "a&lt;b&c".
      */
     public static String convertTags(String front)
        {
            StringBuffer toConvert = new StringBuffer(front);
            StringBuffer output_sb = new StringBuffer();
            int len = toConvert.length ();
            for (int i = 0; i < len; i++)
            { 
                char c = toConvert.charAt(i);
                if (c == '<')
                    output_sb.append ("&lt;");
                else if (c == '>')
                    output_sb.append ("&gt;");
                else
                    output_sb.append (c);
            }
            return output_sb.toString ();
        }

    // Configuration
    private static final String   INVALID_STEP_NAME_CHARS = "`~!@#$%^&*()=+[]\\{}|;':\",./<>?";
    
}
