/*
 * Evaluates an if/then/else: the if expression is read as a string value, and the then or else
 * expression then supplies the output. The predicate counts as true only when that string equals
 * the exact text compared in emit. In next-value scope the predicate is read once, and the chosen
 * branch keeps emitting until reset or initialize clears m_fEvalPred and m_iEval; in other scopes
 * the predicate is re-read before every branch emission, looping while the branch reports XQRC_OK.
 * getValue has XExprUtil.emitIntoXDM fill a reused XDMValueImpl, and accept walks this node and
 * its three children depth-first.
 */
package com.pelrivan.xqsys.xqep;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.xml.schema.XmlBaseType;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.xdm.XDMValue;
import com.pelrivan.sys.xml.xdm.XDMValueImpl;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Stack;

public class XIfThenExpr extends XExpr implements XQExpr, XQExprQryPlan
{
	XQExpr m_expIf;
	XQExpr m_expThen;
	XQExpr m_expElse;
	
	/**
	 *
	 * 'If' Predicate
	 *
	 * m_fEvalPred == true, it's time to evaluate IF predicate
	 */
	
	boolean m_fEvalPred = true;
	
	/**
	 * Evaluation result of predicate
	 * m_iEval ==  EVAL_TRUE,    evaluates to true  --> ThenExpr must be called
	 * m_iEval == EVAL_FALSE,    evaluates to false --> ElseExpr must be called
	 */
	private static final int EVAL_NI	= 0;
	private static final int EVAL_TRUE	= 1;
	private static final int EVAL_FALSE	= 2;
	
	/**
	 * Any value other than EVAL_TRUE selects the else branch.
	 */
	int m_iEval = EVAL_NI;
	
	public void setIfExpr (XQExpr expr)
	{
		m_expIf = expr;
	}
	
	public XQExpr getIfExpr ()
	{
		return m_expIf;
	}
	
	public void setThenExpr (XQExpr expr)
	{
		m_expThen = expr;
	}
	
	public XQExpr getThenExpr ()
	{
		return m_expThen;
	}
	
	public void setElseExpr (XQExpr expr)
	{
		m_expElse = expr;
	}
	
	public XQExpr getElseExpr ()
	{
		return m_expElse;
	}

	public void reset()
	{
		m_fEvalPred = true;
		m_iEval = EVAL_NI;
		
		if (m_expIf != null)
			m_expIf.reset();
		if (m_expThen != null)
			m_expThen.reset();
		if (m_expElse != null)
			m_expElse.reset();
	}
	
	public int emit (byte scope, int emitType) throws XDBException
	{
		if (DEBUG)
		{
			verifyEmit (scope, emitType, null);
			preTraceEmit ("XIfThenExpr", scope, emitType, null);
		}
		
		int nResults = 0;
		boolean fContinue = true;
		
		XDMValue xdmPred = null;
		
		if ( scope == SCP_NEXT_VALUE )
		{
			// The predicate is evaluated only once until the next reset/initialize
			if (m_fEvalPred)
			{
				xdmPred = m_expIf.getValue(SCP_NEXT_VALUE,
								           XmlBaseType.BT_STRING,
								           xdmPred);
								
				// An exhausted predicate ends the whole expression before either branch is
				// consulted.
				if (xdmPred == null)
					return XQRC_ENDREACHED;
				
				// Only a match on this exact string form counts as true; anything else leaves
				// m_iEval as it was.
				if (0 == xdmPred.toString().compareTo("NORMAL_TEXT_NODE : 'true'"))
					m_iEval = EVAL_TRUE;
							
				m_fEvalPred = false;
			}
				
			if (m_iEval == EVAL_TRUE)
			{
				/***
				 * Predicate evaluates true, evaluating Expr in 'THEN' part
				 */
				
				return m_expThen.emit(scope, emitType);
			}else
			{
				return m_expElse.emit(scope, emitType);
			}
			
		}else
		{
			// Each pass re-reads the predicate and emits from the branch it selects; the loop ends
			// when a branch returns anything other than XQRC_OK, and that code is returned.
			do
			{
				if (fContinue == false)
				{
					// We're done. Return total nodes returned in buffer
					if (DEBUG)
						postTraceEmit ("XIfThenExpr", nResults);
					
					return nResults;
				}
				
				xdmPred = m_expIf.getValue(SCP_NEXT_VALUE,XmlBaseType.BT_STRING,xdmPred);
				
				if (xdmPred == null)
					return XQRC_ENDREACHED;
				
				if (0 == xdmPred.toString().compareTo("NORMAL_TEXT_NODE : 'true'"))
					m_iEval = EVAL_TRUE;
				else
					m_iEval = EVAL_FALSE;
				
				if (m_iEval == EVAL_TRUE)
				{
					/**
					 * Predicate evaluates true, evaluating Expr in 'THEN' part
					 */
					nResults = m_expThen.emit(scope, emitType);
				}else
				{
					nResults = m_expElse.emit(scope, emitType);
				}
				
			} while (nResults == XQRC_OK);
			
			return nResults;
		}

	}
	
	public void initialize() throws XDBException
	{
		m_fEvalPred = true;
		m_iEval = EVAL_NI;
		
		if (m_expIf != null)
		{
			m_expIf.initialize();
		}
		
		if (m_expThen != null)
		{
			m_expThen.initialize();
		}
		
		if (m_expElse != null)
		{
			m_expElse.initialize();
		}
	}
	
	public void registerDocHandler (BXDocHandler aDocHandler)
	{
		super.registerDocHandler(aDocHandler);
		
		if (m_expThen != null)
		{
			m_expThen.registerDefaultDocHandler(aDocHandler);
		}
		if (m_expElse != null)
		{
			m_expElse.registerDefaultDocHandler(aDocHandler);
		}
	}
	/**
	 * Passes the handler to both branches, then registers it on this node through
	 * registerDocHandler, which in turn passes it to the branches as well.
	 */
	public void registerDefaultDocHandler (BXDocHandler aDocHandler)
	{
		if (m_expThen != null)
		{
			m_expThen.registerDefaultDocHandler(aDocHandler);
		}
		if (m_expElse != null)
		{
			m_expElse.registerDefaultDocHandler(aDocHandler);
		}

		registerDocHandler(aDocHandler);
	}
	
	public XDMValue getValue (byte scope, int typeId, XDMValue reuse)
		throws XDBException
	{
		// Only single-value scopes are supported; SCP_ALLVALUES trips an assertion.
		if (scope == SCP_ALLVALUES)
			FailUtil.assertFailure();
		
		reuse = null;
		
		if (m_xdm == null)
			m_xdm = new XDMValueImpl ();
		
		if (XExprUtil.emitIntoXDM(this, scope, m_xdm) != XQRC_OK)
			return null;
		
		// The value is read from m_xdm at the index held in m_nvFlag, which is then set to 2 for
		// later calls.
		reuse = m_xdm.getValue(m_nvFlag, 0);

		m_nvFlag = 2;
				
		return reuse;
	}
	
	public void saveToFile (BufferedWriter bw, int depth) throws IOException
	{
		QryPlanUtil.writeExpr(bw, "XIfThenExpr", "", depth);
		
		if (m_expIf != null)
		{
			bwWrite (bw, "IfExpr: ", depth, true);
			((XQExprQryPlan)m_expIf).saveToFile (bw, depth+1);
		}
		
		if (m_expThen != null)
		{
			bwWrite (bw, "ThenExpr: ", depth, true);
			((XQExprQryPlan)m_expThen).saveToFile (bw, depth+1);
		}
		
		if (m_expElse != null)
		{
			bwWrite (bw, "ElseExpr: ", depth, true);
			((XQExprQryPlan)m_expElse).saveToFile (bw, depth+1);
		}
		
		// Write out base attributes...
		writeBase (bw,depth);
	}
	
	public boolean accept (XQExprVisitor aVisitor, Stack aStack, Object aContext)
	{
		int stackSize = 0;
		// Modify stack based on this expression
		
		if (aStack != null)
		{
			// This node stays on the stack while its children are visited and is popped only when
			// no visitor call returns true, so an early stop leaves the path to the stopping node
			// on the stack.
			aStack.push (this);
		}
		
		// Call the visitor. If it returns TRUE then finish processing
		
		if (aVisitor.visitExpr (this, aStack, aContext))
		{
			return true;
		}
		
		// Child 1
		
		if (m_expIf != null)
		{
			if (m_expIf.accept(aVisitor, aStack, aContext))
				return true;
		}
		
		// Child 2
		
		if (m_expThen != null)
		{
			if (m_expThen.accept(aVisitor, aStack, aContext))
				return true;
		}
		
		// Child 3
		
		if (m_expElse != null)
		{
			if (m_expElse.accept(aVisitor, aStack, aContext))
				return true;
		}
		
		// Restore stack to the state it was on entry to this expression
		
		if (aStack != null)
			aStack.pop();
		
		return false;
	}
}
