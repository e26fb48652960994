/*
 * Holds an XMLData value as text in a StringBuffer that is trimmed when set, grown in place by
 * appends, and compared case-insensitively with another StringData.
 */
package com.pelrivan.xqsys.fe.filtereng;

import com.pelrivan.sys.util.StringUtil;

//
// This implementation of XMLData uses strings and StringBuffers.
//

public class StringData extends XMLData
{
	StringBuffer    m_sb ;
	
	public StringData(String value)
	{
		// Only set values are trimmed, not appended text: " ab" then appendData("c ") holds "abc
		// ".
		m_sb = new StringBuffer(value.trim());
	}
	
	void setStringData(String value)
	{
		m_sb = new StringBuffer(value.trim());
	}

	public void appendData(String value)
	{
		m_sb.append(value);
	}
	
	XMLData convert(int iType) 
	{
		return (null);
	}
	
	/**
	 * Compares case-insensitively and ignores reverse. xValue must be a StringData.
	 */
	int compare(boolean reverse, XMLData xValue)
	{
		return(StringUtil.sbCompareI(m_sb, ((StringData)xValue).m_sb));
	}

	int compareIW(boolean reverse, XMLData xValue)
	{
		return(StringUtil.sbCompareI(m_sb, ((StringData)xValue).m_sb));
	}	
	
	public String toString() { return m_sb.toString(); }
	
	/**
	 * The copy gets its own buffer, trimmed again by the constructor.
	 */
	XMLData duplicate() { return new StringData(toString()); }
	void setData(XMLData v) { m_sb = new StringBuffer(v.toString());}
}
