/*
 * Pretty-prints SAX events as indented XML text on an output stream. Each start tag, comment,
 * processing instruction and run of text goes on a new line, indented by one six-space unit per
 * nesting level. Text is held back until the next element, comment, processing instruction or
 * document end, so adjacent characters calls join into one line. Elements named DOC in any case
 * are not printed, which lets XMLFormatter wrap a fragment and get only the fragment back. Output
 * is buffered, so the caller must flush getWriter() after the parse.
 */
package com.pelrivan.sys.xml.util;

import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.FlexStringBuffer;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.LexicalHandler;

//====================================================================
//
// Formats xml nodes on a stream for readability.
//
//====================================================================

class XMLDocumentHandler  implements ContentHandler, LexicalHandler, ErrorHandler
{
    public XMLDocumentHandler   (OutputStream ostream)
    {
        // The OutputStreamWriter encodes with the platform default charset.
        m_outWriter = new BufferedWriter(new OutputStreamWriter(ostream));
    }

    public Writer getWriter()
    {
        return m_outWriter;
    }

   //----- SAX org.xml.sax.ContentHandler implementation ----
    public void startElement    (String namespaceURI, String localName,
                                 String qName, Attributes atts) throws SAXException
    {
        checkForPendingText();
        // Matching ignores case, so a document's own doc or Doc element is dropped too.
        if (!qName.equalsIgnoreCase(WRAPPER))
        {
            // The level rises before the tag is written, so a top-level element under the wrapper
            // sits at level 1, one indent unit in, and its child sits at level 2.
            m_indentLevel++;
                nl();
                emit("<");
                emit(qName);
                if (atts != null)
                {
                int count = atts.getLength();
                for (int i=0; i<count; i++)
                    {
                        emit(" ");
                        // Attributes print as localName = 'value', using the local name without
                        // its prefix.
                        emit(atts.getLocalName(i) + " = ");
                        emit("'");
                        emit(atts.getValue(i));
                        emit("'");
                }
                }
                emit(">");
         }
    }

    public void endElement(String namespaceURI, String localName,
                           String qName) throws SAXException
    {
        checkForPendingText();
        if (!qName.equalsIgnoreCase(WRAPPER))
        {
                nl();
                emit("</");
                emit(qName);
            emit(">");
            // The level drops only after the end tag is written, so the end tag lines up with its
            // start tag.
            m_indentLevel--;
        }
    }

    public void characters      (char ch[], int start, int length)
        throws SAXException {
        // Each chunk is trimmed, so the chunks 'a ' and ' b' join as 'ab', and whitespace-only
        // text is dropped.
        String characterString = (new String(ch, start, length)).trim();
        if (!characterString.equals(""))
        {
            m_fsbPendingText.append(characterString);
            m_textEventPending = true;
        }
    }


    public void ignorableWhitespace(char ch[], int start, int length) { /* ignored in this impl */}

    public void setDocumentLocator(Locator locator) { /* ignored in this impl */}

    public void startDocument() { /* ignored in this impl */}
    public void endDocument()
    {
        // Text after the last element is written here; the writer is not flushed.
        checkForPendingText();
    }

    public void startPrefixMapping(String prefix, String uri) throws SAXException { /* ignored in this impl */}
    public void endPrefixMapping(String prefix) throws SAXException { /* ignored in this impl */}
    public void skippedEntity(String name) throws SAXException
    {
        System.out.println("*** Error: SAXToBXConverter.skippedEntity should not be getting called !");
    }

    //----- SAX LexicalHandler implementation ----
    public void startDTD(String name, String publicId, String systemId) throws SAXException
    {
        System.out.println("*** Error: SAXToBXConverter.startDTD should not be getting called !");
    }

    public void endDTD() throws SAXException
    {
        System.out.println("*** Error: SAXToBXConverter.endDTD should not be getting called !");
    }

    public void startEntity(String name) throws SAXException
    {
        System.out.println("*** Error: SAXToBXConverter.startEntity should not be getting called !");
    }

    public void endEntity(String name) throws SAXException
    {
        System.out.println("*** Error: SAXToBXConverter.endEntity should not be getting called !");
    }

    public void startCDATA() throws SAXException
    {
        System.out.println("*** Error: SAXToBXConverter.startCDATA should not be getting called !");
    }

    public void endCDATA() throws SAXException { /* ignored in this impl */}

    public void comment(char[] ch, int offset, int len) throws SAXException
    {
        checkForPendingText();
        String commentString = (new String(ch, offset, len)).trim();
        if (!commentString.equals(""))
        {
            // Comments are trimmed and indented one level deeper than the current element, and an
            // empty comment prints nothing.
            m_indentLevel++;
            nl();
            emit("<!--");
            emit(commentString);
            emit("-->");
            m_indentLevel--;
        }
    }

    public void processingInstruction(String target, String data) throws SAXException
    {
        checkForPendingText();
        // Trimming removes the joining space when data is empty, which gives <?target ?>.
        String pi = (new String(target + " " + data)).trim();
        if (!pi.equals(""))
        {
            m_indentLevel++;
            nl();
            emit("<?");
            emit(pi);
            emit(" ?>");
            m_indentLevel--;
        }
    }    

    //----- SAX error handling ----
    public void warning(SAXParseException e)
    {
        System.err.println("[Warning] " +
            e.getMessage());
    }

    public void error(SAXParseException e)
    {
        System.err.println("[Error] " +
            e.getMessage());
    }

    public void fatalError(SAXParseException e)
        throws SAXException
    {
        System.err.println("[Fatal Error] " +
            e.getMessage());
    }


    //----- helpers
    private void emit(String str)
    {
        try {
        m_outWriter.write(str);
        }
        catch (IOException e)
        {
            // Write failures are passed to FailUtil.assertFailure rather than thrown as IOException.
            FailUtil.assertFailure(e.getMessage());
        }
    }

    private void nl()
    {
        // Writes one line break followed by m_indentLevel copies of m_indentString; at level 0
        // only the line break is written.
        emit(System.getProperty("line.separator"));
        for (int i=0; i<m_indentLevel; i++)
            emit(m_indentString);
    }

    private void checkForPendingText()
    {
        if (m_textEventPending)
        {
            // Pending text prints one level deeper than the element that holds it.
            m_indentLevel++;
            nl();
            emit(m_fsbPendingText.toString());
            m_indentLevel--;
            // The buffer is cleared so the next run of text starts empty.
            m_fsbPendingText.clear();
            m_textEventPending = false;
        }
    }

    private String m_indentString = "      ";
    private int m_indentLevel = 0;
    /**
     * Must match XMLFormatter.WRAPPER, or the wrapper tags would appear in the output.
     */
    private static final String WRAPPER = "DOC";

    private BufferedWriter m_outWriter = null;

    private FlexStringBuffer m_fsbPendingText = new FlexStringBuffer();
    private boolean m_textEventPending = false;
}
