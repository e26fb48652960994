package com.pelrivan.goxmldb;

/**
 * Information acquired for
 * a value index.
 */
public interface ValueIndexInfo extends IndexInfo
{
	/**
   * Get the number of keys
   */
	int getKeyCount() throws XDBException;
  
	/**
   * Get the number of document references
   */
	int getDocumentReferenceCount() throws XDBException;
  
	String getXPath() throws XDBException;
}
