/*
 * Helpers that run an expression tree into an XDMValueImpl buffer. Each emit helper clears the
 * buffer, registers it as the default doc handler down the tree, then emits with a scope and type.
 * The first overload always uses SCP_ALLVALUES and drops the return code, and the others return
 * it. fixupBoolXPExprs recursively inspects a tree and reports whether every node in it allows a
 * boolean rewrite; it changes no expression itself.
 */
package com.pelrivan.xqsys.xqep;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.Trace;
import com.pelrivan.sys.xml.xdm.XDMValue;
import com.pelrivan.sys.xml.xdm.XDMValueImpl;

import java.util.Vector;

public class XExprUtil
{
	private static final boolean DEBUG = true;	

	/**
	 * Emit All XQExpr tree into the buffer
	 * @throws XDBException
	 */
	public static void emitIntoXDM (XQExpr expBase, XDMValueImpl xdmBuffer)
						 throws XDBException 
	{
		Trace.trace ("XExprUtil: Emitting to XDM...");
		// Clearing before registration and emit keeps output from an earlier run out of this one.
		xdmBuffer.clear ();
		expBase.registerDefaultDocHandler (xdmBuffer);
		expBase.emit (XQExprCB.SCP_ALLVALUES, XQExprCB.ST_SAME);
		Trace.trace ("XExprUtil: Emit to XDM Complete.");
	}

	/**
	 * Emit All XQExpr tree into the buffer
	 * @throws XDBException
	 */
	public static int emitIntoXDM (XQExpr expBase, byte flagScope, XDMValueImpl xdmBuffer)
						 throws XDBException 
	{
		int rc;
		Trace.trace ("XExprUtil: Emitting to XDM...");
		xdmBuffer.clear ();
		expBase.registerDefaultDocHandler (xdmBuffer);
		rc = expBase.emit (flagScope, XQExprCB.ST_SAME);
		Trace.trace ("XExprUtil: Emit to XDM Complete.");
		return rc;
	}

	/**
	 * Emit All XQExpr tree into the buffer
	 * @throws XDBException
	 */
	public static int emitIntoXDM (XQExpr expBase, byte flagScope, int type, XDMValueImpl xdmBuffer)
						 throws XDBException 
	{
		int rc;
		Trace.trace ("XExprUtil: Emitting to XDM...");
		xdmBuffer.clear ();
		expBase.registerDefaultDocHandler (xdmBuffer);
		rc = expBase.emit (flagScope, type);
		Trace.trace ("XExprUtil: Emit to XDM Complete.");
		return rc;
	}

	/**
	 * Instance method: emits with the given scope and reads back with nvFlag and type 0, ignoring
	 * the type argument; any non-OK emit gives null.
	 */
	public XDMValue getValue (XQExpr expr, byte flagScope, int type,
												XDMValueImpl buffer, byte nvFlag) throws XDBException {
		int rc = 0;
		rc = emitIntoXDM (expr, flagScope, buffer);
		if (rc != XQExpr.XQRC_OK)
			return null;
		return buffer.getValue (nvFlag, 0);
	}

	/**
	 * Visitor style walk over the expression tree (or any part of it); returns false where
	 * a boolean rewrite is not possible
	 * @param expBase
	 */
	public static boolean fixupBoolXPExprs (XQExpr expBase)
	{
		// Compare, constant, database-root and file-root nodes make the answer false. If, and, or,
		// element constructors and paths recurse and stop at the first false child. Variables and
		// any type not listed stay true. For example, And(Var, Compare) checks Var (true), then
		// Compare (false), so it returns false.
		boolean fRewrite = true;
		XQExpr expr = null;
		// A null child matches no instanceof test and falls through as true, so a missing else
		// branch or path source does not block the rewrite.
		if (expBase instanceof XIfThenExpr)
		{
			XIfThenExpr ifThen = (XIfThenExpr)expBase;
			if (!fixupBoolXPExprs (ifThen.m_expIf))
				fRewrite = false;
			else if (!fixupBoolXPExprs (ifThen.m_expThen))
				fRewrite = false;
			else if (!fixupBoolXPExprs (ifThen.m_expElse))
				fRewrite = false;
		}	
		else if (expBase instanceof XCompareExpr)
			fRewrite = false;
		else if (expBase instanceof XAndExpr)
		{
			XAndExpr and = (XAndExpr)expBase;			
			if (!fixupBoolXPExprs (and.m_expLeft))
				fRewrite = false;	
			else if (!fixupBoolXPExprs (and.m_expRight))
				fRewrite = false;	
		}
		else if (expBase instanceof XOrExpr)
		{
			XOrExpr or = (XOrExpr)expBase;
			if (!fixupBoolXPExprs (or.m_expLeft))
				fRewrite = false;
			else if (!fixupBoolXPExprs (or.m_expRight))
				fRewrite = false;
		}
		else if (expBase instanceof XConstantExpr)
			fRewrite = false;
		else if (expBase instanceof XDBRootExpr)
			fRewrite = false;
		else if (expBase instanceof XElemConstructExpr)
		{
			Vector vec = ((XElemConstructExpr)expBase).getContent ();
			if (vec != null)
			{
				for (int i = 0; i < vec.size (); i++)
				{
					expr = (XQExpr)vec.elementAt (i);
					if (!fixupBoolXPExprs (expr))
					{
						fRewrite = false;
						break;
					}
				}
			}
		}
		else if (expBase instanceof XExprListExpr)
			FailUtil.assertFailure ();
		else if (expBase instanceof XFileRootExpr)
			fRewrite = false;
		else if (expBase instanceof XFilterExpr)
			FailUtil.assertFailure ();
		else if (expBase instanceof XFLWRExpr)
			FailUtil.assertFailure ();
		else if (expBase instanceof XFunctionExpr)
			FailUtil.assertFailure ();
		else if (expBase instanceof XIfThenExpr)
			FailUtil.assertFailure ();
		else if (expBase instanceof XPathExpr)
		{
			XPathExpr pathExpr = (XPathExpr)expBase;
			if (pathExpr.m_srcExpr != null)
			{
				if (!fixupBoolXPExprs (pathExpr.m_srcExpr))
					fRewrite = false;
			}
		}
		else if (expBase instanceof XPosExpr)
			FailUtil.assertFailure ();
		else if (expBase instanceof XVarExpr)
			;
		// After FailUtil.assertFailure returns, fRewrite is still true for those node types.
		return fRewrite;
	}
}
