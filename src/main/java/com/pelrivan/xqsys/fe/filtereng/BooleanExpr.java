/*
 * Holds one leaf truth value for BooleanFilter; every construction bumps a shared counter, but a
 * name is built only under DEBUG.
 */
package com.pelrivan.xqsys.fe.filtereng;

public class BooleanExpr 
{
	boolean m_fResult;
	String m_name;
	boolean DEBUG = false;
	static int m_curnum=1;

	public BooleanExpr()
	{
		if (DEBUG)
			m_name = new String("BE:" + m_curnum);
		m_curnum++;
	}

	public void setResult(boolean fResult)
	{
		m_fResult = fResult;
	}

	public boolean getResult()
	{
		return m_fResult;
	}

	public String getName()
	{
		return m_name;
	}
}
