/*
 * Builds an element node by sending events to the registered doc handler in a fixed order: start
 * element, then attribute constructors, then each content expression drained until it stops
 * returning XQRC_OK, then end element. Each construction is one-shot: after one emit the node
 * reports XQRC_ENDREACHED until reset or initialize clears m_fEOF. getValue reuses emit by
 * pointing the whole subtree at an XDM buffer through XExprUtil.emitIntoXDM and reading the result
 * back. accept walks content children for visitors; attribute constructors are not visited.
 */
package com.pelrivan.xqsys.xqep;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.xdm.XDMValue;
import com.pelrivan.sys.xml.xdm.XDMValueImpl;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

public class XElemConstructExpr extends XExpr implements XQExpr, XQExprQryPlan
{
	/**
	 * m_name and m_nsid go to bxStartElement, and m_name alone goes to bxEndElement, so the same
	 * name opens and closes the element.
	 */
	private String	m_name;
	private int		m_nsid;
	private Vector	m_vecAttrs;
	private Vector	m_vecContent;	//vector of XQExpr content expressions
	/**
	 * Set once emit has produced the whole element; a second emit returns XQRC_ENDREACHED at once
	 * instead of building a duplicate element.
	 */
	private boolean	m_fEOF;

	public XElemConstructExpr (int nsid, String name)
	{
		m_nsid = nsid;
		m_name = name;
	}

	public void addAttributeCtor (XAttribCtorExpr expAttrib)
	{
		if (m_vecAttrs == null)
			m_vecAttrs = new Vector();
		// Attributes are kept apart from content because they must follow the start-element event
		// directly, before any child content reaches the handler.
		m_vecAttrs.addElement (expAttrib);
	}

	/**
	 * Rewinds children and attributes as well as m_fEOF, so the whole subtree can be emitted again
	 * from the start.
	 */
	public void reset ()
	{
		XAttribCtorExpr expAttrib = null;
		if (m_vecContent != null)
		{
			for (int i = 0; i < m_vecContent.size (); i++)
			{
				XQExpr expr = (XQExpr)m_vecContent.elementAt (i);
				expr.reset ();
			}
		}
		if (m_vecAttrs != null)
		{
			for (int iAttr = 0; iAttr < m_vecAttrs.size (); iAttr++)
			{
				expAttrib = (XAttribCtorExpr)m_vecAttrs.elementAt (iAttr);
				expAttrib.reset ();
			}
		}
		m_fEOF = false;
	}

	/**
	 * Children get the handler before this node stores it. The handler must be set before emit,
	 * because with a null handler no start, attribute or end events are produced, while content
	 * children still emit to their own handlers.
	 */
	public void registerDefaultDocHandler (BXDocHandler docHandler)
	{
		XAttribCtorExpr expAttrib = null;

		if (m_vecContent != null)
		{
			for (int i = 0; i < m_vecContent.size (); i++)
			{
				XQExpr expr = (XQExpr)m_vecContent.elementAt (i);
				expr.registerDefaultDocHandler (docHandler);
			}
		}
		if (m_vecAttrs != null)
		{
			for (int iAttr = 0; iAttr < m_vecAttrs.size (); iAttr++)
			{
				expAttrib = (XAttribCtorExpr)m_vecAttrs.elementAt (iAttr);
				expAttrib.registerDefaultDocHandler (docHandler);
			}
		}
		m_docHandler = docHandler;
	}

	public void		addContentExpr (XQExpr contentExpr)
	{
		if (m_vecContent == null)
			m_vecContent = new Vector ();
		m_vecContent.addElement (contentExpr);
	}

	public Vector getContent ()
	{
		return m_vecContent;
	}

	public int emit (byte flagMovePosition, int type)
					 throws XDBException 
	{
		int rc = 0;

		// One-shot guard: the element was already emitted in full on an earlier call.
		if (m_fEOF)
		{
			rc = XQRC_ENDREACHED;
			return rc;
		}

		if (DEBUG)
		{
			verifyEmit (flagMovePosition, type, null);
			preTraceEmit ("XElemConstructExpr", flagMovePosition, type, null);
		}

		//First emit start element
		int flagHasNext = 0;
		// Attributes are emitted only inside this check, so without a handler they are skipped
		// along with the start tag.
		if (m_docHandler != null)
		{
			m_docHandler.bxStartElement (m_name, m_nsid, type, flagHasNext);
			if (m_vecAttrs != null && m_vecAttrs.size () > 0)
				emitAttributes ();
		}
		//Next emit any and all content
		if (m_vecContent != null)
		{
			for (int i = 0; i < m_vecContent.size (); i++)
			{
				XQExpr expr = (XQExpr)m_vecContent.elementAt (i);
				boolean fAtEnd = false;
				while (!fAtEnd)
				{
					// Each child is called repeatedly with the caller's scope until it returns
					// anything other than XQRC_OK. For example, a child that returns OK, OK,
					// ENDREACHED contributes two values before the next child starts.
					int rcEmit = expr.emit (flagMovePosition, ST_SAME);
					//For now all we care about is the return code XQRC_ENDREACHED, but someday we may care about if was XQRC_GETNEXT since that might be a giveaway
					//that there is more content and thus an extra paren required.
					fAtEnd = (rcEmit != XQRC_OK);
				}
			}
		}
		//Finially emit end element
		if (m_docHandler != null)
			m_docHandler.bxEndElement (m_name);
		m_fEOF = true;
		if (DEBUG)
		{
			postTraceEmit ("XElemConstructExpr", rc);
		}
		return rc;
	}

	/**
	 * Each attribute constructor is emitted once with SCP_NEXT_VALUE, and its return code is
	 * ignored; flBuffer is not used for output.
	 */
	private void emitAttributes () throws XDBException 
	{
		FlexStringBuffer flBuffer = new FlexStringBuffer ();
		XAttribCtorExpr expAttr = null;

		for (int iAttr = 0; iAttr < m_vecAttrs.size (); iAttr++)
		{
			expAttr = (XAttribCtorExpr)m_vecAttrs.elementAt (iAttr);
			int rc = expAttr.emit (XQExprCB.SCP_NEXT_VALUE, ST_SAME);
		}
	}


	public void initialize () throws XDBException 
	{
		XAttribCtorExpr expAttr = null;
		if (m_vecContent != null)
		{
			for (int i = 0; i < m_vecContent.size (); i++)
			{
				XQExpr expr = (XQExpr)m_vecContent.elementAt (i);
				expr.initialize ();
			}
		}
		if (m_vecAttrs != null)
		{
			for (int i = 0; i < m_vecAttrs.size (); i++)
			{
				expAttr = (XAttribCtorExpr)m_vecAttrs.elementAt (i);
				expAttr.initialize ();
			}
		}
		m_fEOF = false;
	}

	public XDMValue getValue (byte flagScope, int type, XDMValue currentValue)
											   throws XDBException 
	{
		if (m_fEOF)
			return null;

		int rc;

		if (m_xdm == null)
		{
			m_xdm = new XDMValueImpl ();
		}

		// Clears m_xdm, registers it as the default handler across this subtree and then emits. So
		// a non-OK code, or a node already at EOF, gives null. The first read uses m_nvFlag 1, and
		// later reads use 2.
		rc = XExprUtil.emitIntoXDM (this, flagScope, m_xdm);
		if (rc != XQRC_OK)
			return null;

		XDMValue val = m_xdm.getValue (m_nvFlag, 0);
		m_nvFlag = 2; //Otherwise we ping-pong
		return val;
	}

	public void saveToFile (BufferedWriter bw, int level)
							throws IOException 
	{
		QryPlanUtil.writeExpr (bw, "XElemConstructExpr", m_name, level);
		writeBase (bw, level);
		if (m_vecContent != null)
		{
			for (int iCont = 0; iCont < m_vecContent.size (); iCont++)
			{
				XQExpr cont = (XQExpr)m_vecContent.elementAt (iCont);
				XExpr.bwWrite (bw, "Content Expr" + iCont + ":", level + 1, true);
				((XQExprQryPlan)cont).saveToFile (bw, level + 1);
			}			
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
		if (m_vecContent != null)
		{
			for (int i = 0; i < m_vecContent.size (); i++)
			{
				XQExpr child = (XQExpr)m_vecContent.elementAt (i);
				// On the first true from the visitor or a child, this returns without popping.
				// This node and the path below it therefore stay on the stack for the caller,
				// while a full walk with no hit pops this node again.
				if (child.accept (visitor, stack, ctx))
				{
					return true;
				}
			}
		}			
		if (stack != null)
			stack.pop ();
		return false;//not handled by visitor class or any children
	}
}
