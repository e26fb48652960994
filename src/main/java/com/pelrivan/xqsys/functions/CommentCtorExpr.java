/*
 * Builds an XML comment node whose text comes from its single argument. initialize evaluates that
 * argument once and keeps the text in a reusable buffer. emit then sends the text to the document
 * handler as one comment event per pass, and getValue wraps emit through XExprUtil.emitIntoXDM.
 */
package com.pelrivan.xqsys.functions;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.schema.XmlBaseType;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.xdm.XDMValue;
import com.pelrivan.sys.xml.xdm.XDMValueImpl;
import com.pelrivan.xqsys.xqep.XExprUtil;
import com.pelrivan.xqsys.xqep.XFunctionExpr;
import com.pelrivan.xqsys.xqep.XQExpr;
import com.pelrivan.xqsys.xqep.XQExprQryPlan;
import com.pelrivan.xqsys.xqep.XQExprVisitor;

import java.util.Stack;

public class CommentCtorExpr extends XFunctionExpr implements XQExpr, XQExprQryPlan {
	private boolean m_fEOF = false;
	/**
	 * Holds the comment text read in initialize; it is created once and refilled on each later
	 * initialize.
	 */
	private FlexStringBuffer m_fsbComment;

	public CommentCtorExpr() {
		super.addArgInfo("CommentCtorExpr",XmlBaseType.BT_STRING,ARG_REQUIRED);
	}

	/**
	 * Only the end flag is cleared, so the comment text stays as read in initialize and is emitted
	 * again unchanged.
	 */
	public void reset() {
		m_fEOF = false;
	}

	public int emit(byte scope, int emitType) throws XDBException {
        if (DEBUG) {
            verifyEmit(scope, emitType,null);
            preTraceEmit("CommentCtorExpr",scope,emitType,null);
        }

		if (m_fEOF) {
			if (DEBUG) {
				postTraceEmit("CommentCtorExpr",1);
			}
			return XQRC_ENDREACHED;
		}
		int rc = 0;
		if (m_docHandler != null) {
			m_docHandler.bxComment(m_fsbComment);
		}
		if (DEBUG) {
			postTraceEmit("CommentCtorExpr",rc);
		}
		// After one comment, the next emit returns XQRC_ENDREACHED until reset.
		m_fEOF = true;

        return rc;
    }

    public void initialize() throws XDBException {
		super.initializeArgs();
		try {
	   		// Reads just the first value of the argument; a null value fails in toString and, like
	   		// a missing argument, becomes a RuntimeException.
	   		XDMValue xdmvExp = ((XQExpr) m_vecArgExprs.elementAt(0)).getValue(SCP_NEXT_VALUE, XmlBaseType.BT_STRING, null);
	   		if (m_fsbComment == null) {
	   			m_fsbComment = new FlexStringBuffer();
	   		}
	   		m_fsbComment.setFromString(xdmvExp.toString());
		} catch (Exception ex) {
			throw new RuntimeException("Missing or invalid function parameter.");
		}
    }

    public void registerDefaultDocHandler(BXDocHandler docHandler) {
        super.registerDocHandler(docHandler);
    }

    public XDMValue getValue(byte scope, int typeId, XDMValue reuse) throws XDBException {
    	if (scope == SCP_ALLVALUES) {
    		FailUtil.assertFailure();
    	}
    	if (m_fEOF) {
    		return null;
    	}
        if (m_xdm == null) {
            m_xdm = new XDMValueImpl();
        }
    	if (XExprUtil.emitIntoXDM(this,scope,m_xdm) != XQRC_OK) {
    		return null;
    	}
    	XDMValue xdmv = m_xdm.getValue(m_nvFlag,0);
    	m_nvFlag = 2;
    	return xdmv;
    }

	/**
	 * Visits this node and then its arguments; a true answer returns with this node left on the
	 * stack, and exceptions are swallowed.
	 */
	public boolean accept(XQExprVisitor visitor, Stack stack, Object ctx) {
		if (stack != null) {
			stack.push(this);
		}
		try {
			if (visitor.visitExpr(this, stack, ctx)) {
				return true;
			}
			super.acceptArgs(visitor,stack,ctx);
		} catch (Exception ex) {
			;
		}
		if (stack != null) {
			stack.pop();
		}
		return false;
	}

}
