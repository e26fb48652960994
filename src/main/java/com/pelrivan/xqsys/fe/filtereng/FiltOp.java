/*
 * Operator codes AND, OR and NOT for BooleanFilter's postfix list; the package-private constructor
 * limits creation to this package.
 */
package com.pelrivan.xqsys.fe.filtereng;

public class FiltOp
{

	public static final int AND = 1;
	public static final int OR = 2;
	public static final int NOT = 3;

	private int m_iFiltOp =0;
	
	FiltOp(int iFiltOp)
	{
		m_iFiltOp =  iFiltOp;
	}
	
	public int getOpType()
	{
		return m_iFiltOp;
	}

	
  public String toString()
  {
  	String NL = System.getProperty("line.separator");
  	String res = "Filter Operator: ";
  	String FilterOpType = res;
	// An unknown code leaves just the prefix, followed by the line separator.
	switch(m_iFiltOp)
	{
		case AND:
			FilterOpType = res + "FiltOpAnd";
			break;
		case OR:
			FilterOpType = res + "FiltOpOr";
			break;	
		case NOT:
			FilterOpType = res + "FiltOpNot";
			break;	
	}
	res = FilterOpType;
	res += NL;
  	return res;
  }
}
