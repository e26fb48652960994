/*
 * Serializes the document events it receives as a handler into text in a StringBuffer, and
 * forwards each event to the collector afterwards when one is set. A start tag is written without
 * its closing '>', and m_bElementOpen records that so bxAttribute can append to the tag. The next
 * start, end, text, comment, processing-instruction or document-start event writes the pending '>'
 * first. toString returns the text built so far, and reset empties the buffer for reuse.
 */
package com.pelrivan.goxmldb.util;

import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.xdm.DocumentInfo;
import com.pelrivan.sys.xml.xdm.XDMSimpleValue;
import com.pelrivan.sys.xml.xdm.XDMValue;
import com.pelrivan.xqsys.fe.rsc.RSCollector;

/** <p>
    Self-serializing <code>BXDocHandler</code>.
    </p>
    <p>
    Use by plugging a <code>XSCollector</code> instance into
    an <code>XUResultSet</code> and then using the appropriate emit&hellip;() method.
    </p>
 */
public class XSCollector implements BXDocHandler
  {
    /**
     * Output target; once setStringBuffer swaps it, later events and toString use the new buffer.
     */
    private StringBuffer m_sb = new StringBuffer();
    /**
     * Null means events are only serialized, not forwarded.
     */
    private RSCollector  m_rsCollector = null;
    /**
     * True from a start tag until the first event that writes its '>'; attributes land inside the
     * tag only while this holds.
     */
    private boolean      m_bElementOpen = false;
    
    
    /** Return a <code>String</code> containing the pseudo-XML collected so far. */
    public String toString()
      {
        return m_sb.toString();
      } // end toString()
    

    /** Replace the buffer that events are serialized into. */
    public void setStringBuffer(StringBuffer sb)
      {
        m_sb = sb;
        
      } // end setStringBuffer()
      
      
    /** Set an optional collector that every event is forwarded to. */
    public void setRSCollector(RSCollector rs)
      {
        m_rsCollector = rs;
        
      } // end setRSCollector()
      
    
    /**
     * Empties the current buffer in place; m_bElementOpen and the collector are left unchanged.
     */
    public void reset()
      {
        m_sb.setLength(0);
        
      } // end reset()


    /**
     * Writes a docNode wrapper carrying the document's URI and id, so uri "u" and id 7 give
     * <docNode uri="u" id="7">.
     */
    public void bxStartDocument(DocumentInfo docInfo)
      {
        if(m_bElementOpen)
          {
            m_sb.append(">");
            m_bElementOpen = false;
          }
        m_sb.append("<docNode uri=\"");
        m_sb.append(docInfo.getDocURI());
        m_sb.append("\" id=\"");
        m_sb.append(docInfo.getDocId());
        m_sb.append("\">");
        if(m_rsCollector != null)
          m_rsCollector.bxStartDocument(docInfo);
        
      } // end bxStartDocument()

 
    /**
     * Closes the docNode wrapper opened by bxStartDocument, then forwards the event.
     */
    public void bxEndDocument()
      {
        m_sb.append("</docNode>");
        if(m_rsCollector != null)
          m_rsCollector.bxEndDocument();
        
      } // end bxEndDocument()
    

    public void bxStartElement ( String qname, int nsInfo, int typeId
                               , int flags
                               ) 
      {
        if(m_bElementOpen)
          {
            m_sb.append(">");
            m_bElementOpen = false;
          }
        // Only '<' and the name are written here; for example, start a, attribute x with value 1,
        // then end a produce <a x="1"></a>.
        m_sb.append("<");
        m_sb.append(qname);
        // Left open so that following attributes can be appended.
        m_bElementOpen = true;
        if(m_rsCollector != null)
          m_rsCollector.bxStartElement(qname, nsInfo, typeId, flags);
        
      } // end bxStartElement()
    
    
    /**
     * Appends name="value" from the string form of fsValue, without escaping; the typed value is
     * only forwarded to the collector.
     */
    public void bxAttribute(String qname, int nsInfo, XDMValue typedValue, FlexStringBuffer fsValue)
      {
        m_sb.append(" ");
        m_sb.append(qname);
        m_sb.append("=\"");
        m_sb.append(fsValue.toString());
        m_sb.append("\"");
        if(m_rsCollector != null)
          m_rsCollector.bxAttribute(qname, nsInfo, typedValue, fsValue);
        
      } // end bxAttribute()


    /**
     * An element with no content still gets a separate end tag: the pending '>' is written first,
     * so <a becomes <a></a> rather than an empty-element tag.
     */
    public void bxEndElement(String qname)
      {
        if(m_bElementOpen)
          {
            m_sb.append(">");
            m_bElementOpen = false;
          }
        m_sb.append("</");
        m_sb.append(qname);
        m_sb.append(">");
        if(m_rsCollector != null)
          m_rsCollector.bxEndElement(qname);
        
      } // end bxEndElement()


    public void bxText ( FlexStringBuffer fsValue
                       ) 
      {
        if(m_bElementOpen)
          {
            m_sb.append(">");
            m_bElementOpen = false;
          }
        // Text is appended as given, without escaping.
        m_sb.append(fsValue.toString());
        if(m_rsCollector != null)
          m_rsCollector.bxText(fsValue);
        
      } // end bxText()


    /**
     * Atomic values add nothing to the buffer; they reach the collector only, if one is set.
     */
    public void bxSimpleValue(XDMSimpleValue ssvalue)
      {
        if(m_rsCollector != null)
          m_rsCollector.bxSimpleValue(ssvalue);
        
      } // end bxSimpleValue()
    

    public void bxComment(FlexStringBuffer fsComment)
      {
        if(m_bElementOpen)
          {
            m_sb.append(">");
            m_bElementOpen = false;
          }
        m_sb.append("<!--");
        m_sb.append(fsComment.toString());
        m_sb.append("-->");
        if(m_rsCollector != null)
          m_rsCollector.bxComment(fsComment);
      
      } // end bxComment()


    /**
     * Writes <?target data ?>, with one space between target and data and one before '?>'.
     */
    public void bxProcessingInstruction ( String target
                                        , String data
                                        )
      {
        if(m_bElementOpen)
          {
            m_sb.append(">");
            m_bElementOpen = false;
          }
        m_sb.append("<?");
        m_sb.append(target);
        m_sb.append(" ");
        m_sb.append(data);
        m_sb.append(" ?>");
        if(m_rsCollector != null)
          m_rsCollector.bxProcessingInstruction(target, data);
        
      } // end bxProcessingInstruction()

  } // end class XSCollector
