/*
 * Evaluates a comparison between two child expressions with "some pair matches" semantics. emit
 * pulls left items one at a time, resets the right child for each, scans the right items, and
 * stops at the first pair that meets the operator; it then sends "true" or "false" as a text event
 * to the handler. For LIKE only the left value counts, matched by the LikeState. The current left
 * value and the fetch flags persist between emit calls, so each call continues the scan where the
 * last one stopped. Example with EQ, left (1,2) and right (2,3): the first call emits "true" at
 * 2=2; the second tries 2 against 3, runs out of both children and emits "false"; the third
 * returns end-reached.
 */
package com.pelrivan.xqsys.xqep;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.util.Trace;
import com.pelrivan.sys.xml.schema.XmlBaseType;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.xdm.StringValue;
import com.pelrivan.sys.xml.xdm.XDMValue;
import com.pelrivan.sys.xml.xdm.XDMValueImpl;
import com.pelrivan.xqsys.fe.filtereng.LikeState;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Stack;

public class XCompareExpr extends XExpr implements XQExpr, XQExprQryPlan
{
	public static final int CT_EQ = 1;
	public static final int CT_NE = 2;
	public static final int CT_GT = 3;
	public static final int CT_GE = 4;
	public static final int CT_LT = 5;
	public static final int CT_LE = 6;
	public static final int CT_LIKE = 7;
	public static final int CT_CONTAINS = 8;

	private   XQExpr m_expLeft;
	private   XQExpr m_expRight;
	/**
	 * Passed as the second argument to every compareTo call and never changed here.
	 */
	private   byte    m_cf = 1;
	LikeState m_ls;
	
	XDMValue m_xdmvLeft  = null; 
	/**
	 * Type id requested from both children for each value they return.
	 */
	int m_compareType = XmlBaseType.BT_STRING;
	
	private boolean m_fRet;	// return value -- true, false
	private int m_iCmpType;	// eq,ne,lt,gt,le,ge
	private boolean m_fEOF = false;
	/**
	 * While false, the next emit keeps the current left value and takes the right child's next
	 * item.
	 */
	private boolean m_fFetchLeft = true;
	private boolean m_fFetchRight = true;
	
	public XCompareExpr(int iCmpType)
	{
		m_iCmpType = iCmpType;
	}	
	
	public int getCompareType()
	{
		return m_iCmpType;
	}
		

	/**
	 * setLeftExpr
	 * 
	 * @param optExpr
	 */
	public void setLeftExpr(XQExpr expr)
	{
		m_expLeft = expr;
	}
	
	public void setRightExpr(XQExpr expr)
	{
		m_expRight = expr;
	}

	/**
	 * Needed before a LIKE comparison, because evaluateLike uses m_ls unchecked.
	 */
	public void setLikeState(LikeState ls)
	{
		m_ls = ls;
		m_compareType = XmlBaseType.BT_STRING;
	}
	
	public LikeState getLikeState()
	{
		return m_ls;
	}
	
	public void reset() {
		if (m_expLeft != null)
			m_expLeft.reset();
		if (m_expRight != null)
			m_expRight.reset();
		m_fEOF = false;
		m_fFetchLeft = true;
		m_fFetchRight = true;
	}

	public int emit(byte scope, int emitType) throws XDBException {
		int nRet = 0;
		int nCmp = 0;
	
		XDMValue xdmvRight  = null; 
		boolean fEmit = true;
		
		// Cleared first, so a call that finds the left child already exhausted emits "false".
		m_fRet = false;
		
		if (DEBUG) {
			verifyEmit(scope, emitType, null);
			preTraceEmit("XCompareExpr", scope, emitType, null);
		}
		
		if (m_fEOF) {
			if (DEBUG)
				postTraceEmit("XExprListExpr", 1);
			return XQRC_ENDREACHED;
		}

		// Only scope 1 runs the comparison. Any other scope skips straight to emitting "false".
		if (scope == SCP_NEXT_VALUE) {
			while (fEmit) {
				if (m_fFetchLeft) {
					m_xdmvLeft  = m_expLeft.getValue(scope, m_compareType, null); 
					// When the left child runs out, this call still emits "false" and returns 0;
					// only the next call returns end-reached.
					if (m_xdmvLeft == null) {
						m_fEOF = true;
						if (DEBUG)
							postTraceEmit("XExprListExpr", 1);
						nRet = 0;
						break;		// End of all items
					}
					else {
						// Restarting the right child means each left item is checked against the
						// whole right sequence from its start.
						if (m_expRight != null)
							m_expRight.reset();
						m_fFetchLeft = false;
						m_fFetchRight = true;
					}
				}
				
				if (m_fFetchRight) {
					// With no right child, each left item is compared once against null and the
					// loop then fetches the next left item.
					if (m_expRight == null) {
						m_fFetchLeft = true;
						xdmvRight = null;
					}
					else {
						xdmvRight = m_expRight.getValue(scope, m_compareType, null);
						// The right sequence is used up for this left item, so the loop goes back
						// for the next left item.
						if (xdmvRight == null) {
							m_fFetchLeft = true;
							continue;
						}
					}
				}
				
				if (DEBUG) {
					String DbgLeft = null;
					String DbgRight = null;
					
					if (m_xdmvLeft != null) DbgLeft = m_xdmvLeft.toString();
					if (xdmvRight != null) DbgRight = xdmvRight.toString();
					if (DbgLeft == null) DbgLeft = "<null>";
					if (DbgRight == null) DbgRight = "<null>";
					Trace.trace("Comparing: " + DbgLeft + " TO: " + DbgRight);
				}
				
				// LIKE skips compareTo and ignores the right value.
				if (m_iCmpType != CT_LIKE)
					nCmp = m_xdmvLeft.compareTo(xdmvRight, m_cf);
				switch (m_iCmpType)
				{
					case CT_EQ:
						if (nCmp == 0)
						{
							m_fRet = true;
							fEmit = false;
						}
						else
							m_fRet = false;
						break;
					case CT_NE:
						if (nCmp != 0)
						{
							m_fRet = true;
							fEmit = false;
						}
						else
							m_fRet = false;
						break;
					case CT_LT:
						if (nCmp < 0)
						{
							m_fRet = true;
							fEmit = false;
						}
						else
							m_fRet = false;
						break;
			
					case CT_LE:
						if (nCmp <= 0)
						{
							m_fRet = true;
							fEmit = false;
						}
						else
							m_fRet = false;
						break;
			
					case CT_GT:
						if (nCmp > 0)
						{
							m_fRet = true;
							fEmit = false;
						}
						else
							m_fRet = false;
						break;
					case CT_GE:
						if (nCmp >= 0)
						{
							m_fRet = true;
							fEmit = false;
						}
						else
							m_fRet = false;
						break;
					case CT_LIKE:
						// Only the first value of the left item, read as a string, is matched.
						m_fRet = evaluateLike(((StringValue)m_xdmvLeft.getValue(XDMValue.FIRST_VALUE, XmlBaseType.BT_STRING)).getData());
						if (m_fRet)
							fEmit = false;
						break;
					default:
						// Any other operator value reaches this assertion.
						FailUtil.assertFailure("Invalid Operator!");
						break;		
				}
			}
		}
		
		// The result leaves as text, so getValue gets it back as the value captured by
		// emitIntoXDM.
		FlexStringBuffer fsb = new FlexStringBuffer();
		if (m_fRet) {
			fsb.setFromString("true");
		}
		else {
			fsb.setFromString("false");
		}
		
		if (m_docHandler != null) {
			m_docHandler.bxText(fsb);
		}
		
		if (DEBUG) {
			postTraceEmit("XCompareExpr", nRet);
		}
		return nRet;
	}
	
	public void registerDocHandler(BXDocHandler bxh) {
		super.registerDocHandler(bxh);
	}

	public void initialize() throws XDBException{
		if (m_expLeft != null)
			m_expLeft.initialize();
		if (m_expRight != null)
			m_expRight.initialize();
	}

	public void registerDefaultDocHandler(BXDocHandler docHandler) {
		registerDocHandler(docHandler);		
	}
	
	public XDMValue getValue(byte scope, int typeId, XDMValue reuse) throws XDBException {
		// The comparison yields one result per call, so asking for all values at once is rejected.
		if (scope == SCP_ALLVALUES)
			FailUtil.assertFailure();
		
		if (m_fEOF)
			return null;
		XDMValue xdmv = null;
		
		if (m_xdm == null)
			m_xdm = new XDMValueImpl();
		if (XExprUtil.emitIntoXDM(this, scope, m_xdm) != XQRC_OK)
			return null;
		xdmv = m_xdm.getValue(m_nvFlag, 0);
		m_nvFlag = 2;

		return xdmv;
	}
	
	public void saveToFile(BufferedWriter bw, int iLevel) throws IOException {
		QryPlanUtil.writeExpr(bw, "XCompareExpr", typeToString(), iLevel);
		writeBase(bw, iLevel);
		if (m_expLeft != null) {
			bwWrite(bw, "LeftExpr: " + m_expLeft.toString(), iLevel, true);
			((XQExprQryPlan)m_expLeft).saveToFile(bw, iLevel+1);
		}
		
		if (m_expRight != null) {
			bwWrite(bw, "RightExpr: " + m_expRight.toString(), iLevel, true);
			((XQExprQryPlan)m_expRight).saveToFile(bw, iLevel+1);
		}
	}

	/**
	 * Visits this node, then the left child, then the right; a true result returns at once and
	 * leaves this node on the stack.
	 */
	public boolean accept(XQExprVisitor visitor, Stack stkParent, Object obj) {
		int nChildren = 0;
		
		if (stkParent != null)
			stkParent.push(this);
		
		if (visitor.visitExpr(this, stkParent, obj))
			return true;

		if (m_expLeft != null) {
			if (m_expLeft.accept(visitor, stkParent, obj))
				return true;
		}
		
		if (m_expRight != null) {
			if (m_expRight.accept(visitor, stkParent, obj))
				return true;
		}
		
		if (stkParent != null)
			stkParent.pop();
		
		return false;			
	}

	public XQExpr getLeftExpr() {
		return m_expLeft;
	}

	public XQExpr getRightExpr() {
		return m_expRight;
	}

	/**
	 * Matching always starts at character 0 of the left string.
	 */
	private boolean evaluateLike(String strToMatch) {
		int pos=0;
		char[] buf=strToMatch.toCharArray();
		return m_ls.evaluate(buf, pos);
	}

	/**
	 * Gives the operator's symbol for the query plan; a type not listed gives an empty string.
	 */
	private String typeToString() {
		String sz="";
		switch (m_iCmpType)
		{
			case CT_EQ:
				sz = "=";
				break;
			case CT_NE:
				sz = "!=";
				break;
			case CT_GT:
				sz = ">";
				break;
			case CT_GE:
				sz = ">=";
				break;
			case CT_LT:
				sz = "<";
				break;
			case CT_LE:
				sz = "<=";
				break;
			case CT_LIKE:
				sz = "LIKE";
				break;
			case CT_CONTAINS:
				sz = "CONTAINS";
				break;
		}
		return sz;
	}
}
