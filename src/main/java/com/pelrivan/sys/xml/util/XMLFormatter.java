/*
 * Reformats XML from a stream or string into indented text by parsing it with a SAX reader whose
 * handler is an XMLDocumentHandler. The core printXML overloads can wrap the input in a DOC
 * element, so that a fragment with several top-level nodes, or bare text, still parses as one
 * document; the handler drops that wrapper on output. The remaining overloads only adapt strings,
 * files and buffers to those core methods. Parse and I/O failures are reported through
 * FailUtil.assertFailure instead of being thrown.
 */
package com.pelrivan.sys.xml.util;

import com.pelrivan.sys.util.FailUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 * Utility class to convert some XML (not necessarily done by
 * XMLDocument) into a more readable format with lines and indents.
 * Could be improved by not putting the embedded documents in
 * 'wrappers' and then taking them back out.
 */
public class XMLFormatter
{

    //------------------------------------------------------------------
    //
    // XMLFormatter.printXML
    //
    //------------------------------------------------------------------

    public static void printXML
    (
    InputStream in,             // input source
    OutputStream out,           // output target
    boolean inputIsFullDocument
    )
    {
        XMLReader         parser = null;
        XMLDocumentHandler handler  = null;
        InputSource        src = null;
        Exception        exRet = null;

        handler = new XMLDocumentHandler(out);

        try
        {
            // A full document is parsed from the raw byte stream, so the parser detects its
            // encoding. Input that carries an XML declaration must take this path, since a
            // declaration inside the wrapper is not well-formed.
            if (inputIsFullDocument)
            {
                src = new InputSource(in);
            }
            else
            {
                // add wrappers
                StringBuffer sb = new StringBuffer();
                // Wrapping turns several top-level elements or loose text into one well-formed
                // document; for example, <a/><b/> becomes <DOC><a/><b/></DOC>.
                sb.append("<" + XMLFormatter.WRAPPER + ">");

                // All remaining bytes are read, up to the end of the stream.
                byte[] bytes = readAll(in);
                // The bytes are decoded with the platform default charset before parsing.
                sb.append(new String(bytes));

                sb.append("</" + XMLFormatter.WRAPPER + ">");
                src = new InputSource(new StringReader(sb.toString()));
            }

            parser = XmlUtil.getSAXParser();
            parser.setContentHandler(handler);
            XmlUtil.setPreferences(parser, handler, handler, handler);

            parser.parse(src);
            // The handler's writer is buffered, so without this flush the output could stay
            // unwritten.
            handler.getWriter().flush();
        }
        catch (SAXParseException spe)
        {
            FailUtil.assertFailure("** Parsing error"
                + ", line " + spe.getLineNumber()
                + ", uri " + spe.getSystemId()
                + "   " + spe.getMessage() );

        }
        catch (SAXException sx)
        {
            exRet = sx;
            // A SAXException that wraps another exception is reported as the wrapped exception.
            if ( sx.getException() != null)
                exRet = sx.getException();
            FailUtil.assertFailure(exRet);
         }
        catch (Throwable ex)
        {
            FailUtil.assertFailure(ex);
         }
    }

//------------------------------------------------------------------
//
// XMLFormatter.printXML
//
// Prints the xml to out, wrapped so that fragments can be parsed
//
//------------------------------------------------------------------

    public static void printXML(InputStream in, OutputStream out)
    {
        XMLReader parser = null;
        XMLDocumentHandler handler = null;
        InputSource src = null;
        Exception exRet = null;

        handler = new XMLDocumentHandler(out);

        try
        {
            // add wrappers
            StringBuffer sb = new StringBuffer();
            sb.append("<" + XMLFormatter.WRAPPER + ">");

            // This overload always wraps, like the three-argument overload with
            // inputIsFullDocument false.
            byte[] bytes = readAll(in);
            sb.append(new String(bytes));
            sb.append("</" + XMLFormatter.WRAPPER + ">");

            src = new InputSource(new StringReader(sb.toString()));

            parser = XmlUtil.getSAXParser();
            parser.setContentHandler(handler);
            XmlUtil.setPreferences(parser, handler, handler, handler);
            parser.parse(src);
            handler.getWriter().flush();
        }
        catch (SAXParseException spe)
        {
            FailUtil.assertFailure("XMLFormatter.printXML:  Parsing error"
                + ", line " + spe.getLineNumber()
                + ", uri " + spe.getSystemId()
                + "   " + spe.getMessage() );
           }
        catch (SAXException sx)
        {
            exRet = sx;

            if ( sx.getException() != null)
                exRet = sx.getException();

            FailUtil.assertFailure(exRet);
        }
        catch (Throwable ex)
        {
            FailUtil.assertFailure(ex);
         }
    }

    public static void printXML
    (
    InputStream in,
    File fil,
    boolean inputIsFullDocument
    )
    throws IOException
    {
        // The file is created or truncated before parsing begins, so a failed parse can leave it
        // empty or partly written.
        OutputStream out = new FileOutputStream(fil);
        try
        {
            printXML(in, out, inputIsFullDocument);
        }
        finally
        {
            // The file stream is closed even when formatting fails.
            out.close();
        }
    }


    public static void printXML
    (
    String s,
    boolean inputIsFullDocument
    )
    throws IOException
    {
        // s.getBytes uses the platform default charset, and the formatted text goes to standard
        // output.
        InputStream in = new ByteArrayInputStream(s.getBytes());
            printXML(in, System.out, inputIsFullDocument);
    }


    public static String printXML(String s) throws IOException
    {
        InputStream in = new ByteArrayInputStream(s.getBytes());
        ByteArrayOutputStream bstm = new ByteArrayOutputStream();
        // The output is decoded back with the default charset, the same charset the handler's
        // writer used to encode it.
        printXML(in, bstm);
        byte[] bytes = bstm.toByteArray();
        return new String(bytes); // default encoding
    }

    public static void printXML
    (
    String  s,
    File    fil,
    boolean inputIsFullDocument
    )
    throws IOException
    {
        FileOutputStream out = new FileOutputStream(fil);
        InputStream in = new ByteArrayInputStream(s.getBytes());
        try
        {
            printXML(in, out, inputIsFullDocument);
        }
        finally
        {
            out.close();
        }
    }

    public static void printXML
    (
    String  s,
    OutputStream outStm,
    boolean inputIsFullDocument
    )
    throws IOException
    {
        InputStream in = new ByteArrayInputStream(s.getBytes());
        printXML(in, outStm, inputIsFullDocument);
    }


    public static void printXML
    (
    String  s,
    StringBuffer strBuf,
    boolean inputIsFullDocument
    )
    throws IOException
    {
        InputStream in = new ByteArrayInputStream(s.getBytes());
        ByteArrayOutputStream bstm = new ByteArrayOutputStream();
        printXML(in, bstm, inputIsFullDocument);
        // Any previous content of strBuf is discarded.
        strBuf.setLength(0);
        strBuf.append(bstm.toString()); // default encoding
    }

    public static String removeChar(String str, int chr)
    {
        int index;
        // When chr is absent, an equal copy of str is returned.
        String strOld = new String(str);

        index = str.indexOf(chr);
        if (index == -1)
            return strOld;

        StringBuffer retBuf = new StringBuffer();
        StringBuffer strBuf = new StringBuffer(str);
        int strLen = strBuf.length();

        for (int i=0;i<strLen;i++)
        {
            // Only the first occurrence, at index, is skipped, so removeChar("a,b,c", ',') gives
            // "ab,c".
            if (i != index)
            retBuf.append(strBuf.charAt(i));
        }
        strOld = retBuf.toString();
        return strOld;
    }

    /**
     * Utility to convert String to InputStream
    */

    public static InputStream StoIS(String s)
    {
        // The string is encoded with the platform default charset.
        byte[] bytes = s.getBytes();
        return new ByteArrayInputStream(bytes);
    }

    private static final String WRAPPER = "DOC";

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        // Reads 4096-byte chunks until read returns -1, collecting every remaining byte; the
        // stream is not closed here.
        while ((n = in.read(chunk)) != -1)
            buf.write(chunk, 0, n);
        return buf.toByteArray();
    }


} // XMLFormatter
