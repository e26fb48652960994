/*
 * Abstract base for the expression nodes. It holds the state every node shares: the doc handler
 * that emit writes to, a target handler, a lazily created XDM buffer and the flag used when
 * reading values back from it. Subclasses bracket their emit with verifyEmit, preTraceEmit and
 * postTraceEmit while DEBUG is set, and use bwWrite to indent query-plan dumps. accept here only
 * reports a failure, so each node that takes part in visitor walks overrides it.
 */
package com.pelrivan.xqsys.xqep;

import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.Trace;
import com.pelrivan.sys.xml.schema.XmlBaseType;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.xdm.XDMValueImpl;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Stack;

public abstract class XExpr implements XQExprCB
{
	/**
	 * True by default, so subclasses that check it validate and trace every emit call.
	 */
	protected boolean 	DEBUG = true;
	protected BXDocHandler 	m_docHandler;
	protected BXDocHandler 	m_targetHandler;
	protected int				m_TypeID;
	protected XDMValueImpl	m_xdm;
	protected boolean			m_fInitXDM = true;
	/**
	 * Starts at 1 and is passed to XDMValueImpl.getValue; subclasses switch it to 2 after their
	 * first read.
	 */
	protected byte				m_nvFlag = 1;

	public XExpr ()
	{
	}

	public void registerDocHandler (BXDocHandler docHandler)
	{
		m_docHandler = docHandler;
	}

	public BXDocHandler getDocHandler ()
	{
		return m_docHandler;
	}

	public BXDocHandler getTargetDocHandler ()
	{
		return m_targetHandler;
	}

	/**
	 * By default does nothing. Only override if your expression stores state or may have to be re-read.
	 */
	public void reset ()
	{
	}

	/**
	 * Allows only SCP_NEXT_VALUE, SCP_ALLVALUES or other known scopes, and only the ST_SAME type;
	 * anything else goes to FailUtil.assertFailure.
	 */
	protected void verifyEmit (byte flagMovePosition, int type, BXDocHandler curContext)
	{
		if (flagMovePosition == XQExprCB.SCP_CUR_VALUE || flagMovePosition == XQExprCB.SCP_UNKNOWN)
			FailUtil.assertFailure ("Invalid emit(scope) flag.");
		if (type != ST_SAME)
			FailUtil.assertFailure ("Type support NYI !. Use ST_SAME");
	}

	protected void preTraceEmit (String cls, byte flagMovePosition, int type, BXDocHandler curContext)
	{
		String trace = "Args:";
		switch (flagMovePosition)
		{
			case XQExprCB.SCP_CUR_VALUE:
				trace += "SCP_CUR_VALUE,";
				break;
			case XQExprCB.SCP_NEXT_VALUE:
				trace += "SCP_NEXT_VALUE,";
				break;
			case XQExprCB.SCP_ALLVALUES:
				trace += "SCP_ALLVALUES,";
				break;
			case XQExprCB.SCP_UNKNOWN:
				trace += "SCP_UNKNOWN,";
				break;
			default:
				trace += "Unknown,";
				break;
		}
		// Logs the type name of ST_SAME, not the type argument that was passed in.
		trace += XmlBaseType.getTypeName (ST_SAME);
		trace += ", ";
		if (curContext == null)
			trace += "null";
		else
		{
			trace += curContext.toString ();
		}
		Trace.traceEnter (cls, "emit");
		Trace.trace (trace);
	}

	protected void postTraceEmit (String cls, int rc)
	{
		String strRc = null;
		// Every code other than XQRC_ENDREACHED is logged as XQRC_OK.
		if (rc == XQRC_ENDREACHED)
			strRc = "XQRC_ENDREACHED";
		else
			strRc = "XQRC_OK";
		Trace.trace ("returning " + strRc);
		Trace.traceExit (cls, "emit");
	}

	protected void writeBase (BufferedWriter bw, int level) throws IOException {
	}

	public static void bwWrite (BufferedWriter bw, String line, int level, boolean newline)
				throws IOException {
		// Writes one tab per level, so level 2 with "x" and newline set writes "\t\tx\n".
		for (int i=0; i<level; i++)
			bw.write ("\t");
		bw.write (line);
		if (newline)
			bw.write ("\n");
	}

	public boolean /*visitResponse*/ accept (XQExprVisitor visitor, Stack/*XExpr*/ stack, Object/*XQCompilerContext*/ ctx)
	{
		FailUtil.assertFailure ("Visitor patern not implewmented for class :" + toString ());
		return false;//not handled by visitor class
	}

}
