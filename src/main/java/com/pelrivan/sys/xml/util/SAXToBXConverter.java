package com.pelrivan.sys.xml.util;

import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.schema.XmlBaseType;
import com.pelrivan.sys.xml.xdm.DocumentInfo;
import com.pelrivan.sys.xml.xdm.NameSpaceInfo;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.LexicalHandler;

/**
 * Used in conjunction with XmlUtil:  this class converts from 
 * SAX events to BX events, which are sent to a BXDocHandler.
 */
public class SAXToBXConverter implements ContentHandler, LexicalHandler, ErrorHandler
{
    private BXDocHandler m_bxDocHandler;
    private boolean		 m_bSuppressStartEndDocument = false;    

    private DocumentInfo 	 m_docInfo = new DocumentInfo();  
	private FlexStringBuffer m_fsb = new FlexStringBuffer();		// scratch FSB, holds attribute values, text, comments
	/**
	 * True from the first characters() call until the next non-text event flushes the accumulated
	 * text.
	 */
	private boolean			 m_bProcessingText = false;
	
    //------------------------------------------------------------------
    private static final String XML_VERSION = "1.0";
    private static final String XML_ENCODING = "UTF-8";

    /**
     * With bSuppressStartEndDocument true, startDocument and endDocument are not forwarded, so the
     * handler sees only the inner events.
     */
    public SAXToBXConverter(BXDocHandler handler, boolean bSuppressStartEndDocument)
    {
    	// The BXDocHandler is responsible for handling the events that come 
    	// out of the converter.
    	m_bSuppressStartEndDocument = bSuppressStartEndDocument;
        	
        m_bxDocHandler = handler;
        
    	// m_decl is an instance field initialized before the constructor body runs, so it is
    	// already set here. The declaration is always version 1.0, UTF-8, whatever the input says.
    	m_docInfo.setXMLDeclaration(m_decl);
    }

    public SAXToBXConverter(BXDocHandler handler)
    {
    	// The BXDocHandler is responsible for handling the events that come 
    	// out of the converter.
    	m_bSuppressStartEndDocument = false;
        	
        m_bxDocHandler = handler;
        
    	m_docInfo.setXMLDeclaration(m_decl);
    }


    //------------------------------------------------------------------
    public void      ignorableWhitespace(char[] ch, int start, int length) { /* ignored in this impl */}
    public void		processingInstruction(String target, String data)
    {
    	// Every non-text event calls checkTextNode() first, so pending text reaches the handler
    	// before the event that follows it in the document.
    	checkTextNode();
		m_bxDocHandler.bxProcessingInstruction(target, data);
    }

    public void		setDocumentLocator(Locator locator) {}


	public void		clearDocInfo() { m_docInfo.clear(); }
	public void		setDocTypeId(byte docIdType) { m_docInfo.setDocIdType(docIdType); }
	public void		setCollectionName(String collName) { m_docInfo.setCollectionName(collName); }
	public void		setDocumentId(Object id) { m_docInfo.setDocId(id.toString()); }
	public void		setDocumentURI(FlexStringBuffer docURI) { m_docInfo.setDocURI(docURI); } 


    //----- ContentHandler implementation
    public void	startDocument()
    {
		// send a bxStartDocument event with the docInfo to the 
		// BXDocHandler
    	if (!m_bSuppressStartEndDocument)
			m_bxDocHandler.bxStartDocument(m_docInfo);
    }

    public void	endDocument()
    {
    	checkTextNode();
    	if (!m_bSuppressStartEndDocument)
			m_bxDocHandler.bxEndDocument();
    }

    public void	startElement(String namespaceUri, String localName, 
                             String qName, Attributes atts)
	    	throws SAXException
    {
		int nsId = 0;
		int nsType = 0;

		checkTextNode();

		// send the startElement event
		int nsInfo = getNSInfo(namespaceUri);			// see NameSpaceInfo.createNSInfo
		
		m_bxDocHandler.bxStartElement(localName, nsInfo, XmlBaseType.BT_STRING, 0);

		// issue attribute events here.
        int attsLength = atts.getLength();
        for (int i = 0; i < attsLength; i++)
        {
			// attributes without a namespace URI carry no namespace
			nsId = 0;
			nsType = 0;

            if (atts.getURI(i).length() > 0)
            {
                String atturi = atts.getURI(i);
                // setNSR() must have been called before parsing namespaced attributes. A URI
                // missing from the registry gives id 0, still with type 1.
                nsId = m_nsr.getIDFromName(atturi);
                nsType = 1;		// namespace originator
            }

			nsInfo = NameSpaceInfo.createNSInfo(nsId, nsType);

			// The handler is always given the same scratch buffer, which the next event
			// overwrites, so a handler that keeps a value must copy it.
			m_fsb.clear();
			m_fsb.append(atts.getValue(i));
			
			m_bxDocHandler.bxAttribute(atts.getLocalName(i),		// name
									   nsInfo,						// NS info
									   null,						// value type
									   m_fsb);						// value
        }
    }

    public void endElement(String namespaceUri, String localName, String qName)
    	throws SAXException
    {
    	        
        checkTextNode();
		m_bxDocHandler.bxEndElement(localName);       
    }

    public void	characters(char[] ch, int offset, int length)
    {
		// Consecutive characters() calls are joined: "ab" then "cd" give one bxText of "abcd".
		if (!m_bProcessingText)
        {
			m_fsb.clear();
			m_bProcessingText = true;
		}
		
		// the text event is emitted by checkTextNode on the next non-text event;
		// multiple characters events are accumulated
		m_fsb.append(ch, offset, length);
    }

    private void checkTextNode()
    {
    	if (m_bProcessingText)
        {
			m_bxDocHandler.bxText(m_fsb);
			m_bProcessingText = false;
    	}
    }
    
    public void		
    startPrefixMapping (String prefix, String uri)
    		throws SAXException
    {
        if (m_stkNS == null)
            m_stkNS = new Stack();

		// Each mapping registers its URI and pushes its id. endPrefixMapping pops one per mapping,
		// which matches SAX's paired calls.
		int nsId = m_nsr.addNS(uri, prefix);
        m_stkNS.push(new Integer(nsId));
    }

    public void	
    endPrefixMapping(String prefix)
    	throws SAXException
    {
        m_stkNS.pop();
    }

    public void	skippedEntity(String name) throws SAXException { /* ignored in this impl */}


    //----- LexicalHandler implementation
    public void	startDTD(String name, String publicId, String systemId) throws SAXException
    {
        String url = systemId;    
    }

    public void endDTD() throws SAXException { /* ignored in this impl */}
    public void	startEntity(String name) throws SAXException { /* ignored in this impl */}
    public void	endEntity(String name) throws SAXException { /* ignored in this impl */}
    public void	startCDATA() throws SAXException
    {
		System.out.println("*** Error: SAXToBXConverter.startCDATA should not be getting called !");
    }
    
    public void endCDATA() throws SAXException { /* ignored in this impl */}

    public void	comment(char[] ch, int offset, int len) throws SAXException
    {
    	checkTextNode();
    	// The pending text must be flushed before the scratch buffer is cleared, or it would be
    	// lost.
    	m_fsb.clear();
    	m_fsb.append(ch, offset, len);
		m_bxDocHandler.bxComment(m_fsb);
    }


    //----- error handling
    public void	warning(SAXParseException ex)
    {
        System.err.println("[Warning] " +
            getLocationString(ex) + ": " + ex.getMessage());
    }

    public void	error(SAXParseException ex)
    {
        System.err.println("[Error] " +
            getLocationString(ex) + ": " + ex.getMessage());
    }

    /**
     * Warnings and errors are only printed to stderr. None is rethrown from here.
     */
    public void	fatalError(SAXParseException ex)
        throws SAXException
    {
        System.err.println("[Fatal Error] " +
            getLocationString(ex) + ": " + ex.getMessage());
    }


    //----- helpers
    /** Returns a string of the location. */
    private String getLocationString(SAXParseException ex)
    {
        // Builds "file:line:column" from the part after the last '/', e.g. "x.xml:3:17". A null
        // system id gives ":3:17".
        StringBuffer str = new StringBuffer();

        String systemId = ex.getSystemId();
        if (systemId != null)
        {
            int index = systemId.lastIndexOf('/');
            if (index != -1)
                systemId = systemId.substring(index + 1);
            str.append(systemId);
        }
        str.append(':');
        str.append(ex.getLineNumber());
        str.append(':');
        str.append(ex.getColumnNumber());
        return str.toString();

    }

    private Stack m_stkNS;

	private int getNSInfo(String nsURI)
	{
		// The namespace-aware reader gives an element in a default namespace that namespace's
		// URI, so an element with no URI is in no namespace, whatever prefixes are in scope.
		if (nsURI == null || nsURI.equals(""))
			return NameSpaceInfo.NSI_NONE;
		
		
		// nsUri is not null or empty
		
		// get the nsId
		int nsId = m_nsr.getIDFromName(nsURI);
		return NameSpaceInfo.createNSInfo(nsId, 1);	// namespace originator
	}	
	
	private NameSpaceRegistry 	 m_nsr;	
	public void setNSR(NameSpaceRegistry nsr) { m_nsr = nsr; }
    
    String m_decl = "<?xml version='" + XML_VERSION + "' encoding='" + XML_ENCODING + "' ?>";

}
