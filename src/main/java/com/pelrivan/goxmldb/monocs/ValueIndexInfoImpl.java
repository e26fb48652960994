package com.pelrivan.goxmldb.monocs;

import com.pelrivan.goxmldb.ValueIndexInfo;
import com.pelrivan.goxmldb.XDBException;

/**
 * This class provides access to a summary of information about
 * the indexes. It is read only.
 */
public class ValueIndexInfoImpl implements ValueIndexInfo {

	// The name of the index.
	private String m_name = null;
	// The xpath expression of the index.
	private String m_xpath = null;
	// Code for the type of index.
	private byte m_indexType = 0;
	// Number of unique values in the index.
	private int m_keyCount = 0;
	// Total number of references to document nodes from the index.
	private int m_docRefCount = 0;

	/**
	 * Creates an index summary from the given values.
	 */
	public ValueIndexInfoImpl(
		String iname,
		String path,
		int kcount,
		int dcount,
		byte itype) {
		m_name = iname;
		m_keyCount = kcount;
		m_docRefCount = dcount;
		m_xpath = path;
		m_indexType = itype;
	}

	/**
	 * Returns the name of the index.
	 */
	public String getName() throws XDBException {
		return m_name;
	}

	/**
	 * Returns the type of index.
	 */
	public byte getIndexType() throws XDBException {
		return m_indexType;
	}

	/**
	 * Returns the total number of unique values in the index.
	 */
	public int getKeyCount() throws XDBException {
		return m_keyCount;
	}

	/**
	 * Returns the total number of references to document nodes
	 * from the index.
	 */
	public int getDocumentReferenceCount() throws XDBException {
		return m_docRefCount;
	}

	/**
	 * Returns an XPath expression from the index definition.
	 */
	public String getXPath() throws XDBException {
		return m_xpath;
	}

}
