/*
 * Wraps one boolean evaluation state so it can sit on a stack.
 */
package com.pelrivan.xqsys.fe.filtereng;

public class EvalStackElement
{
	boolean m_fEvalState;
	
	public EvalStackElement(boolean fEvalState)
	{
		m_fEvalState = fEvalState;
	}
}
