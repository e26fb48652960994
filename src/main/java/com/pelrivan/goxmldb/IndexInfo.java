package com.pelrivan.goxmldb;

/**
 * General Information about an index, which could be
 * a {@link com.pelrivan.goxmldb.FullTextIndexInfo} or a
 * {@link com.pelrivan.goxmldb.ValueIndexInfo}
 */
public interface IndexInfo
{
	public static byte VALUE_INDEX = 1;
	public static byte FULLTEXT_INDEX = 2;
  
	/**
   * Get the name of the index.
   * @return the name
   * @exception com.pelrivan.goxmldb.XDBException
   */
	String getName()
    throws XDBException;
  
	/**
   * Get type of index.
   * @return {@link #FULLTEXT_INDEX} or
   * {@link #VALUE_INDEX}
   * @exception com.pelrivan.goxmldb.XDBException
   */
	byte getIndexType()
    throws XDBException;
}
