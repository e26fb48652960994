/*
 * Evaluates a boolean formula stored in postfix order: callers add leaves with pushBooleanExpr and
 * operators with pushAnd, pushOr and pushNot, so "a AND b" is pushed as a, b, AND. evaluate walks
 * that list with a stack of FilterStackElement values and reads each leaf's current result. reset,
 * saveState and restoreState clear, snapshot and restore the leaf results by list position without
 * changing the formula.
 */
package com.pelrivan.xqsys.fe.filtereng;

import java.util.Stack;
import java.util.Vector;

public class BooleanFilter
{
	/**
	 * Postfix program holding BooleanExpr leaves and FiltOp operators in push order.
	 */
	private Vector m_vecCode = new Vector();
	private Stack m_EvalStack = new Stack();
	private static boolean DEBUG = false;


	public void pushBooleanExpr(BooleanExpr be)
	{
		m_vecCode.addElement(be);
	}

	public void pushAnd()
	{
		FiltOp fo = 
			new FiltOp(FiltOp.AND);
		m_vecCode.addElement(fo);
	}

	public void pushOr()
	{
		FiltOp fo = 
			new FiltOp(FiltOp.OR);
		m_vecCode.addElement(fo);
	}

	public void pushNot()
	{
		FiltOp fo = 
			new FiltOp(FiltOp.NOT);
		m_vecCode.addElement(fo);
	}


	public boolean evaluate()
	{
		FilterStackElement fse1;
		FilterStackElement fse2;
		BooleanExpr be ;
		FiltOp fo;
		Object o;
		boolean fResult;
		boolean fResultEvalToTrue;

		// A single entry must be a BooleanExpr and is read directly, without the stack; an empty
		// list takes the else branch, where the final pop throws EmptyStackException.
		if (m_vecCode.size() == 1)
		{
			fResult = ((BooleanExpr)m_vecCode.firstElement()).getResult();
			if (DEBUG)
				System.out.println("Simple BooleanFilter evaluated to:" + fResult);
			return fResult;
		}
		else
		{
			for (int i=0; i < m_vecCode.size(); i++)
			{
				if ((o = m_vecCode.elementAt(i)) instanceof FiltOp)
				{
					fo = (FiltOp)(o);
					switch (fo.getOpType())
					{
						case FiltOp.AND :
							// With a=true and b=false the stack holds true, false and AND pushes
							// false; when both are true the popped element itself is pushed back.
							fse1 = (FilterStackElement)m_EvalStack.pop();
							fse2 = (FilterStackElement)m_EvalStack.pop();
							if (DEBUG)
								System.out.println(fse1.m_fEvalToTrue + " AND " + fse2.m_fEvalToTrue);
							if (fse1.m_fEvalToTrue && fse2.m_fEvalToTrue)
								m_EvalStack.push(fse1);
							else
								m_EvalStack.push(new FilterStackElement(false));
							break;
						case FiltOp.OR :
							fse1 = (FilterStackElement)m_EvalStack.pop();
							fse2 = (FilterStackElement)m_EvalStack.pop();
							if (DEBUG)
								System.out.println(fse1.m_fEvalToTrue + " OR " + fse2.m_fEvalToTrue);
							if (fse1.m_fEvalToTrue || fse2.m_fEvalToTrue)
								m_EvalStack.push(new FilterStackElement(true));
							else
								m_EvalStack.push(new FilterStackElement(false));
							break;
						case FiltOp.NOT:
							fse1 = (FilterStackElement)m_EvalStack.pop();
							// Pushes the negation of the top operand, then falls into the default
							// break.
							if (fse1.m_fEvalToTrue)
								m_EvalStack.push(new FilterStackElement(false));
							else
								m_EvalStack.push(new FilterStackElement(true));
						default :
							break;
					}
				}
				else
				{
					be = (BooleanExpr)(o);
					fResult = be.getResult();
					if (DEBUG)
						System.out.println(be.getName() + " evaluated to " + fResult);
					m_EvalStack.push(new FilterStackElement(fResult));
				}
			 }

			 // The top of the stack is the value of the whole formula.
			 fResultEvalToTrue = ((FilterStackElement)m_EvalStack.pop()).m_fEvalToTrue;
			 if (DEBUG)
			 	System.out.println("Complex BooleanFilter evaluated to:" + fResultEvalToTrue);
			 return fResultEvalToTrue;
		}
	}

	public void reset()
	{
		Object o;
		for (int i=0; i < m_vecCode.size(); i++)
		{
			if ((o = m_vecCode.elementAt(i)) instanceof BooleanExpr)
			{
				((BooleanExpr)o).setResult(false);
			}
		}

	}

	/**
	 * One slot per list position; operator slots stay false, so indexes line up with restoreState.
	 */
	public boolean[] saveState()
	{
		boolean abState[] = null;
		BooleanExpr be;
		Object o;

		if (m_vecCode != null)
		{
			abState = new boolean[m_vecCode.size()];

			for (int i=0; i < m_vecCode.size(); i++)
			{
				if ((o = m_vecCode.elementAt(i)) instanceof BooleanExpr)
				{
					be = (BooleanExpr)o;
					if (be != null)
						abState[i] = be.getResult();
				}
			}
		}

		return abState;
	}

	public void restoreState(boolean abState[])
	{
		Object o;
		BooleanExpr be;

		if (abState == null)
			return;
		// Walks abState by index, so it must not be longer than the code list; operator slots are
		// skipped.
		for (int i=0; i < abState.length; i++)
		{
			o = m_vecCode.elementAt(i);
			if (o instanceof BooleanExpr)
			{
				be = (BooleanExpr)o;
				be.setResult(abState[i]);
			}
		}
	}
}
