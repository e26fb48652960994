package com.pelrivan.xqsys.fe.filtereng;

import com.pelrivan.sys.util.StringUtil;

//
// This implementation of XMLData uses strings and StringBuffers.
//

public class StringData extends XMLData
{
	StringBuffer    m_sb ;
	
	public StringData(String rs)
	{
		// Only whole-string setting trims; appendData does not. For example, " a " followed by
		// appending " b " gives "a b ".
		m_sb = new StringBuffer(rs.trim());
	}
	
	void SetStringData(String rs)
	{
		m_sb = new StringBuffer(rs.trim());
	}

	public void appendData(String rs)
	{
		m_sb.append(rs);
	}
	
	XMLData convert(int iType) 
	{
		return (null);
	}
	
	/**
	 * Compares case-insensitively and ignores iOP. xValue must be a StringData.
	 */
	int compare(boolean iOP, XMLData xValue)
	{
		return(StringUtil.sbCompareI(m_sb, ((StringData)xValue).m_sb));
	}

	int compareIW(boolean iOP, XMLData xValue)
	{
		return(StringUtil.sbCompareI(m_sb, ((StringData)xValue).m_sb));
	}	
	
	public String toString() { return m_sb.toString(); }
	
	/**
	 * The copy is trimmed again, so it may differ from a value built up by appends.
	 */
	XMLData duplicate() { return new StringData(toString()); }
	void setData(XMLData v) { m_sb = new StringBuffer(v.toString());}
}
