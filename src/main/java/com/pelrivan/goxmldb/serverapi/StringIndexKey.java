package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.sys.util.StringUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class StringIndexKey implements com.pelrivan.goxmldb.serverapi.IndexKey,
	com.pelrivan.sys.util.SbBased,
	 com.pelrivan.goxmldb.serverapi.KeyNeeded
{
	public StringIndexKey() { }

	/**
	 * constructs an object and sets the value to <B>sKey</B>
	 * @param sKey
	 */
	StringIndexKey(String sKey)
	{
		StringUtil.setSb(m_sbValue,sKey);
	}

	/**
	 * sets the value of key to <B>sKey</B>.
	 * @param index
	 * @param sKey
	 */
	public void setStringValue(Index index, String sKey)
	{
		StringUtil.setSb(m_sbValue,sKey);
	}

	/**
	 * returns the value of key in <B>String</B> format
	 * @param index
	 * @return string value
	 */
	public String getStringValue(Index index)
	{
		return m_sbValue.toString();
	}

	/**
 	 * called by the underlying Btree used by the Index.
	 * @param context - Btree context, use null here.
	 * @param dout
	 * @exception java.io.IOException
	 * @see com.pelrivan.goxmldb.serverapi.IndexKey
	 */
	public void dataSaveKey(Object context,DataOutput dout) throws IOException
	{
		StringUtil.writeCompactSB(m_sbValue,dout);
	}

	/**
 	 * called by the underlying Btree used by the Index.
	 * @param context - Btree context, use null here.
	 * @param din
	 * @exception java.io.IOException
	 * @see com.pelrivan.goxmldb.serverapi.IndexKey
	 */
	public void dataLoadKey(Object context, DataInput din) throws IOException
	{
		m_sbValue.setLength(0);
		StringUtil.readCompactSB(din,m_sbValue);
	}

	/**
	 * compares this key with another key
	 *
	 * @param okCompared the other index key
	 * @return - an int < 0 if this key is less than okCompared,
	 *               0 if this key is the same as okCompared,
	 *           > 0 if this key is greater than okCompared.
	 */
	public int compareTo(Object okCompared)
	{
		StringIndexKey oCompared = (StringIndexKey) okCompared;
		return StringUtil.sbCompareI(m_sbValue,
			oCompared.m_sbValue);
	}

	/**
 	 * called by the underlying Btree used by the Index.
	 */
	public Object duplicate() 
	{
		return new StringIndexKey(m_sbValue.toString());
	} 

	String getValue()
	{
		return m_sbValue.toString();
	}

	public String toString()
	{
		return m_sbValue.toString();
	}

	/**
	* Tuned compare method.
	* compares this key with another key
	*
	* @param skCompared - the other string index key
	* @param len minimum length between the two strings to compare
	* @return - an int < 0 if this key is less than skCompared,
	* 			       0 if this key is the same as skCompared,
	*           > 0 if this key is greater than skCompared.
	*/
	int prefixCompare(StringIndexKey skCompared, int len)
	{
		return StringUtil.sbPrefixCompareI(m_sbValue, skCompared.m_sbValue,len);
	}

	/**
	 * Accessor method to return the length of the string in this key.
	 * @return int length of the string in this key.
	 */
	int length()
	{
		return m_sbValue.length();
	}

	public boolean isNeeded()
	{
		return m_bNeeded;
	}

	public void setNeeded(boolean bNeeded)
	{
		m_bNeeded = bNeeded;
	}

	public StringBuffer getSb()
	{
		return m_sbValue;
	}

////////////////////////////////////////////////////////////////
//                           data
////////////////////////////////////////////////////////////////
	private StringBuffer m_sbValue = new StringBuffer();
	private boolean m_bNeeded = false;
}
