/*
 * Runs a list of expressions as one sequence, driven by a cursor (m_iCur, m_curExpr) that moves
 * forward as each child returns a non-OK code. With SCP_NEXT_VALUE each emit call stops after one
 * successful child emit. With any other scope a single call drains every child into the doc
 * handler. reset rewinds the cursor and all children. Most methods expect addExpr to have been
 * called at least once, since only registerDocHandler checks for a missing list.
 */
package com.pelrivan.xqsys.xqep;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.xdm.XDMValue;
import com.pelrivan.sys.xml.xdm.XDMValueImpl;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

/**
 * This is just a container class for a list of XQExpr objects
 */
public class XExprListExpr extends XExpr implements XQExpr, XQExprQryPlan 
{
	Vector	m_vecExprs;		//vector of XQExpr objects
	/**
	 * Index of the child now being emitted; once it reaches the list size, emit returns
	 * XQRC_ENDREACHED until reset sets it back to 0.
	 */
	int					m_iCur;
	XQExpr				m_curExpr;

	public XExprListExpr ()
	{
	}

	public void addExpr (XQExpr expr)
	{
		if (m_vecExprs == null)
			m_vecExprs = new Vector ();
		m_vecExprs.addElement (expr);
	}

	public Vector getExprs ()
	{
		return m_vecExprs;
	}

	/**
	 * Clearing m_curExpr makes the next emit fetch the child at index 0 again.
	 */
	public void reset ()
	{
		for (int i = 0; i < m_vecExprs.size (); i++)
		{
			XQExpr expr = (XQExpr)m_vecExprs.elementAt (i);
			expr.reset ();
		}
		m_iCur = 0;
		m_curExpr = null;
	}

	public void registerDefaultDocHandler (BXDocHandler docHandler)
	{
		for (int i = 0; i < m_vecExprs.size (); i++)
		{
			XQExpr expr = (XQExpr)m_vecExprs.elementAt (i);
			expr.registerDefaultDocHandler (docHandler);
		}

		m_docHandler = docHandler;
	}

	/**
	 * Passes the emit call to the current expression in the list
	 */
	public int/*XQRC*/ emit (final byte/*enum(XQSCOP)*/ flagMovePosition, final int/*XQSType*/ type) throws XDBException
	{
		int rc = XQRC_OK;
		boolean fDone = false;
		if (DEBUG)
		{
			verifyEmit (flagMovePosition, type, null);
			preTraceEmit ("XExprListExpr", flagMovePosition, type, null);
		}

		if (m_iCur >= m_vecExprs.size ())
		{
			rc = XQRC_ENDREACHED;
			if (DEBUG)
				postTraceEmit ("XExprListExpr", rc);
			return rc;
		}
		if (m_curExpr == null)
			m_curExpr = (XQExpr)m_vecExprs.elementAt (m_iCur);
		// Trace for children A and B, where A returns OK, OK, ENDREACHED. Calls one and two return
		// after A's OK. Call three sees A end, moves m_iCur to 1 and loops into B, returning after
		// B's first OK. So one call can cross child boundaries.
		if (flagMovePosition == XQExprCB.SCP_NEXT_VALUE)
		{
			while (!fDone)
			{
				int iRC = m_curExpr.emit (XQExprCB.SCP_NEXT_VALUE, ST_SAME);
				if (iRC != XQRC_OK) //Record done
				{
					m_iCur++;
					if (m_iCur >= m_vecExprs.size ())
					{
						rc = XQRC_ENDREACHED;
						if (DEBUG)
							postTraceEmit ("XExprListExpr", rc);
						return rc;
					}
					m_curExpr = (XQExpr)m_vecExprs.elementAt (m_iCur);
				}
				else
					fDone = true;
			}
		}
		else
		{ //Emit all content of all Exprs into 1
			// Every child is still called with SCP_NEXT_VALUE; the loop simply continues until the
			// last child ends, leaving m_iCur at the list size.
			while (!fDone)
			{
				int iRC = m_curExpr.emit (XQExprCB.SCP_NEXT_VALUE, ST_SAME);
				if (iRC != XQRC_OK) //Record done
				{
					m_iCur++;
					if (m_iCur >= m_vecExprs.size ())
					{
						fDone = true;
						break;
					}
					m_curExpr = (XQExpr)m_vecExprs.elementAt (m_iCur);
				}
			}
		}
		if (DEBUG)
		{
			rc = XQRC_OK;
			postTraceEmit ("XExprListExpr", rc);
		}
		return rc;
	}

	public void initialize () throws XDBException 
	{
		for (int i = 0; i < m_vecExprs.size (); i++)
		{
			XQExpr expr = (XQExpr)m_vecExprs.elementAt (i);
			expr.initialize ();
		}
	}

	/**
	 * The list gets the handler directly, and each child receives it as its default handler; a
	 * missing list leaves only this node updated.
	 */
	public void registerDocHandler (BXDocHandler docHandler) {
		super.registerDocHandler (docHandler);
		if (m_vecExprs == null) return;
		for (int i = 0; i < m_vecExprs.size (); i++)
		{
			XQExpr expr = (XQExpr)m_vecExprs.elementAt (i);
			expr.registerDefaultDocHandler (docHandler);
		}
	}

	public XDMValue getValue (byte flagScope, int type, XDMValue currentValue)
											   throws XDBException 
	{
		int rc;

		if (m_xdm == null)
		{
			m_xdm = new XDMValueImpl ();
		}

		rc = XExprUtil.emitIntoXDM (this, flagScope, m_xdm);
		if (rc != XQRC_OK)
			return null;

		// Unlike the single-value readers, this one does no EOF check and passes the caller's type
		// through to the buffer.
		XDMValue val = m_xdm.getValue (m_nvFlag, type);
		m_nvFlag = 2; //Otherwise we ping-pong
		return val;
	}

	public void saveToFile (BufferedWriter bw, int level)
							throws IOException 
	{
		QryPlanUtil.writeExpr (bw, "XExprListExpr", "", level);
		writeBase (bw, level);
		for (int iExpr = 0; iExpr < m_vecExprs.size (); iExpr++)
		{
			XQExpr expr = (XQExpr)m_vecExprs.elementAt (iExpr);
			// Child labels go at this node's level, and each child's own dump goes one level
			// deeper.
			XExpr.bwWrite (bw, "Expr " + iExpr + ": ", level, true);
			((XQExprQryPlan)expr).saveToFile (bw, level + 1);
		}
	}

	public boolean /*visitResponse*/ accept (final XQExprVisitor visitor, Stack/*XExpr*/ stack, Object/*XQCompilerContext*/ ctx)
	{
		boolean fPushed = false;
		if (stack != null)
		{
			stack.push (this);
		}
		//Visit self first
		if (visitor.visitExpr (this, stack, ctx))
		{
			return true;
		}
		//Visit all children next
		for (int i = 0; i < m_vecExprs.size (); i++)
		{
			XQExpr child = (XQExpr)m_vecExprs.elementAt (i);
			if (child.accept (visitor, stack, ctx))
			{
				return true;
			}
		}
		if (stack != null)
			stack.pop ();
		return false;//not handled by visitor class or any children
	}
}
