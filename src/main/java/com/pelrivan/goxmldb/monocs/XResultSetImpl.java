package com.pelrivan.goxmldb.monocs;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.XResultSet;
import com.pelrivan.goxmldb.serverapi.ServerResultSet;
import com.pelrivan.goxmldb.util.ECMap;
import com.pelrivan.goxmldb.util.ErrMsg;
import com.pelrivan.sys.util.DataIOStream;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.util.BXDocReader;
import com.pelrivan.sys.xml.util.BXDocWriter;
import com.pelrivan.sys.xml.util.BXEventsToFlexString;
import com.pelrivan.sys.xml.xdm.XDMValue;

/**
 * This is an implementation of the <code>XResultSet</code> interface
 * for iterating over the values of a query result delivered
 * from the goXMLDB server.
 */
public class XResultSetImpl implements XResultSet {

	boolean m_bHasCurrent = false;

	// This is the object composed of the data that gets returned
	// from the actual XML database server for processing into a resultset.
	ServerResultSet m_srs = null;
	
	// This is the BXDocReader that will provide us with
	// the ability to emit well-formed XML from binary documents
	BXDocReader m_docReader = new BXDocReader(null, null);
			
	// This is the data stream into which the compressed values are read as we iterate
	// over all of them.
	DataIOStream m_dios = new DataIOStream();

	// This is the BXDocWriter attached to the data stream.
	BXDocWriter	m_docWriter	=	new BXDocWriter(null, null);


	// This is the document handler that will provide
	// us with the ability to convert binary documents into FlexStringBuffer's.
	BXEventsToFlexString m_BXToFlexStringConverter;

	// This is a document handler that will be notified with events when
	// we call our own emit() function and it gets passed along to it's internal
	// m_docReader object.
	BXDocHandler m_docHandler = null;

	/**
	 * Default constructor.
	 */
	public XResultSetImpl(ServerResultSet srs) throws XDBException {
		m_srs = srs;
		m_BXToFlexStringConverter	=	new BXEventsToFlexString();
		m_BXToFlexStringConverter.setNSR(ServerImpl.getSrvServerConfigManager().getGlobalNameSpaceRegistry());
		m_docWriter.setStream(m_dios);
		
		m_docReader.setStringTable(ServerImpl.getGlobalStringTable());
	}

	/**
	 * This method sets the next ResultSet position before the
	 * first value, so that the first call to nextValue() will
	 * successfully return the first value.
	 */
	public void beforeFirst() throws XDBException {
		m_srs.beforeFirst();
	}

	/**
	 * This method moves the next ResultSet position forward
	 * one value.
	 */
	public boolean nextValue() throws XDBException {
		m_bHasCurrent=m_srs.getNextCompressedValue(m_dios, false);
		return(m_bHasCurrent);
	}

	/**
	 * This method returns the current value in textual format.
	 */
	public void	fsbGet(FlexStringBuffer fsb, boolean bAccumulate) throws XDBException
	{
		if(!m_bHasCurrent)
			throw new XDBException(
						XDBException.EC_NoCurrent,
						ErrMsg.MID_NoCurrent_1,
						"Value");
		
		// If m_bHasCurrent was not false, then we should now be on a good value from the resultset...
		
		if(!bAccumulate)
			fsb.clear();
			
		m_dios.seek(0);
		try {
			// skip the leading int of the compressed value
			m_dios.readInt();
		}
		catch (java.io.IOException	e)
		{
			ECMap.throwXDBEx(e);
		}
		
		m_docReader.setStream(m_dios);
		m_docReader.setStringTable(ServerImpl.getGlobalStringTable());			
	
		// Set the docReader's doc handler to our internal BXToFlexString converter
		m_docReader.setDocHandler(m_BXToFlexStringConverter);
		// Set this passed-in flex string buffer to handle all the XML that results from the document reader
		m_BXToFlexStringConverter.setBuffer(fsb);
		
		// Start the binary->XML conversion
		m_docReader.emit();
	}

	/**
	 * Returns every value from the first, in order, in textual format.
	 */
	public void	fsbGetAll(FlexStringBuffer fsb, boolean bAccumulate) throws XDBException
	{
		beforeFirst();
		if(!bAccumulate)
			fsb.clear();
		while (nextValue())
			fsbGet(fsb, true);
	}

	/**
	 * Does nothing in this implementation.
	 */
	public void	xdmValueGet(XDMValue xv) throws XDBException
	{
	
	}

	/**
	 * Does nothing in this implementation.
	 */
	public void	xdmValueGetAll(XDMValue xv) throws XDBException
	{
	
	}
	
	/**
	 * This method emits the current value to the registered document handler.
	 */
	public void emit() throws XDBException
	{
		if(!m_bHasCurrent)
			throw new XDBException(
						XDBException.EC_NoCurrent,
						ErrMsg.MID_NoCurrent_1,
						"Value");
		
		// If m_bHasCurrent was not false, then we should now be on a good value from the resultset...
		
		m_dios.seek(0);
		try {
			// skip the leading int of the compressed value
			m_dios.readInt();
		}
		catch (java.io.IOException	e)
		{
			ECMap.throwXDBEx(e);
		}
		
		m_docReader.setStream(m_dios);
		m_docReader.setStringTable(ServerImpl.getGlobalStringTable());			
	
		// Set the docReader's doc handler to the registered document handler
		m_docReader.setDocHandler(m_docHandler);
		
		// Start the binary->XML conversion
		m_docReader.emit();
		
	}
	
	/**
	 * Emits every value from the first to the registered document handler.
	 */
	public void emitAll() throws XDBException	{
		beforeFirst();
		while (nextValue())
			emit();
	}

	/**
	 * Registers the handler that receives the document events
	 * produced by <code>emit()</code>.
	 */
	public void registerDocHandler(BXDocHandler docHandler)	throws XDBException
	{
		// Points the local document handler to the handler that we were given.
		m_docHandler = docHandler;
	}


	/**
	 * Does nothing in this implementation.
	 */
	public void	close() throws XDBException
	{
		
	}
}
