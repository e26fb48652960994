/*
 * Parses the XML text held in a FlexStringBuffer with a SAX reader and routes the SAX events
 * through a SAXToBXConverter into a BXDocHandler. Callers set the namespace registry, then the
 * buffer, then register the handler, and finally call emit. The registry must be set before
 * registerDocHandler, because the converter takes it at that moment.
 */
package com.pelrivan.sys.xml.util;

import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.xdm.GlobalDocId;

import java.io.CharArrayReader;

import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 * Class translates a XML document in a FlexStringBuffer
 * to BX events.
 */
public class FlexStringToBXEvents
{
	private BXDocHandler  		m_docHandler = null;
	private FlexStringBuffer 	m_buffer = null;
	private InputSource			m_isrc = null;
	private XMLReader 			m_parser = null;
	private NameSpaceRegistry	m_nsr;
	private CharArrayReader		m_car = null;

	/**
	 * Constructor.
	 */
	public FlexStringToBXEvents()
	{
		m_parser = XmlUtil.getSAXParser();
	}


	/**
	 * Set namespace registry
	 */
	public void setNSR(NameSpaceRegistry nsr)
	{
		m_nsr = nsr;
	}


	/**
	 * Initialize buffer.
	 */
	public void setBuffer(FlexStringBuffer buffer)
	{
		m_buffer = buffer;
		// The reader covers only the first length() chars of the array, so only the buffer's
		// current content is parsed.
		m_car = new CharArrayReader(m_buffer.toCharArray(), 0, m_buffer.length());
		m_isrc = new InputSource(m_car);
		m_isrc.setSystemId("");
	}


	/**
	 * Reset CharArrayReader.
	 */
	public void reset()
	{
		// A parse consumes the reader, so call this before each further emit on the same buffer.
		m_car = new CharArrayReader(m_buffer.toCharArray(), 0, m_buffer.length());
		m_isrc = new InputSource(m_car);
		m_isrc.setSystemId("");
	}
	


	/**
	 * Register the BXDocHandler.
	 */
	public void registerDocHandler(BXDocHandler handler)
	{
		m_docHandler = handler;
		// The true flag suppresses the start and end document events, so the handler receives only
		// content events.
		SAXToBXConverter converter =  new SAXToBXConverter(m_docHandler, true);
		converter.setNSR(m_nsr);
		
		converter.setDocTypeId(GlobalDocId.DIT_INTERNAL);	
			
		String id = "Internal::FSBToBXEvents";
		converter.setCollectionName(id);
		converter.setDocumentId(id);

		converter.setDocumentURI(new FlexStringBuffer("XFileRootExpr: REVISIT - what is source of docURI?"));
		// The converter is passed as all three handler arguments, so it receives the content,
		// lexical and error callbacks of this parser.
		XmlUtil.setPreferences(m_parser, converter, converter, converter);
	}


	/**
	 * Start the parser.  Send events to the registered
	 * BXDocHandler.
	 */
	public void emit()
	{
		// Backstop
		if (m_buffer.length() == 0)
			throw new RuntimeException("FlexStringToBXEvents:  nothing to emit.");

		if (m_docHandler == null)
			throw new RuntimeException("FlexStringToBXEvents:  null BXDocHandler.");


		try
		{
			// Any exception from the parse is rethrown as a RuntimeException that carries only its
			// message.
			m_parser.parse(m_isrc);
		}
		catch (SAXParseException spe)
		{
			throw new RuntimeException("FlexStringToBXEvents SAX error: " + spe.getMessage());
		}
		
		catch (Exception e)
		{
			throw new RuntimeException("FlexStringToBXEvents error: " + e.getMessage());
		}
	}
}
