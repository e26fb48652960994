package com.pelrivan.goxmldb;

import java.util.Enumeration;

/**
 * Information about a persistence root.
 */
public interface RootInfo
{
	/**
   * Get the name of the persistent root
   * @return the name of the root
   * @exception com.pelrivan.goxmldb.XDBException when
   * the refresh failed.
   */
	String getName() throws XDBException;
  
	/**
   * Document count.
   * @return the number of documents
   * @exception com.pelrivan.goxmldb.XDBException when
   * the refresh failed.
   */
	long getDocumentCount() throws XDBException;

	/**
   * Schema name.
   * @return "null" if there is no schema for this
   * Root.
   * @exception com.pelrivan.goxmldb.XDBException when
   * the refresh failed.
   */
	String getSchemaName() throws XDBException;

	/**
   * Set a property.
   * @param pName is the name of the property
   * @param pValue is the value of the prop.
   * @exception com.pelrivan.goxmldb.XDBException when
   * the refresh failed.
   */
	void setProperty(String pName, String pValue) throws XDBException;
  
	/**
   * Get a property.
   * @param pName is the name of the property
   * @exception com.pelrivan.goxmldb.XDBException when
   * the refresh failed, or the property doesnt
   * exist.
   */
	String getProperty(String pName) throws XDBException;

	/**
   * Get information 
   * about the indexes 
   * @return an <code>Enumeration</code> of <code>com.pelrivan.goxmldb.IndexInfo</code>,
   * each of which might be a <code>com.pelrivan.goxmldb.FullTextIndexInfo</code>
   * or <code>com.pelrivan.goxmldb.ValueIndexInfo</code>
   * @exception com.pelrivan.goxmldb.XDBException
   * on failure.
   */
	Enumeration getIndexInfoEnum() throws XDBException;
}
