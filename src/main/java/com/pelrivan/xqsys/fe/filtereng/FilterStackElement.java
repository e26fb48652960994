/*
 * One operand or result on BooleanFilter's evaluation stack.
 */
package com.pelrivan.xqsys.fe.filtereng;

public class FilterStackElement
{
	boolean m_fEvalToTrue;
	
	public FilterStackElement(boolean fEvalState)
	{
		m_fEvalToTrue = fEvalState;
	}
}
