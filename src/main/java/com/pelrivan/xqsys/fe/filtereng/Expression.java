/*
 * Wraps a Variable with an optional element name; evaluate returns the variable's value at iIndex
 * and ignores iValue, and exists is false while the variable reports null.
 */
package com.pelrivan.xqsys.fe.filtereng;

public class Expression 
{
	private Variable m_var;
	private String m_strElementName;

	public Expression (Variable var) 
	{
		m_var = var;
	}

	public Expression (Variable var, String strElementName) 
	{
		m_var = var;
		m_strElementName = strElementName;
	}

	XMLData evaluate(int iIndex, int iValue) 
	{
		return m_var.getValue(iIndex);
	}

	public void clear() 
	{
		m_var.clear();
	}

	String getName() 
	{
		return m_strElementName;

	}

	Variable getVar() 
	{
		return m_var;

	}

	public Expression duplicate() 
	{
		// Built with a null variable, then both fields are set directly; the name is shared and
		// the variable comes from Variable.duplicate.
		Expression dup = new Expression(null);
		dup.m_strElementName = this.m_strElementName;
		dup.m_var = m_var.duplicate();
		return dup;
	}

	public String toString() 
	{
		String NL = System.getProperty("line.separator");
		String res = "-- Expression --" + NL;
		res += "Name: " + m_strElementName + NL;
		res += m_var.toString();
		return res;
	}

	public boolean exists() 
	{
		if (m_var.isNull())
			return false;
		else
			return true;
	}
}
