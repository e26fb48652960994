/*
 * Builds an XML processing instruction from two arguments, a target and its data. initialize
 * evaluates each argument once to a string. emit sends both strings to the document handler as one
 * processing-instruction event per pass, and getValue wraps emit through XExprUtil.emitIntoXDM.
 */
package com.pelrivan.xqsys.functions;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.sys.util.FailUtil;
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

public class PICtorExpr extends XFunctionExpr implements XQExpr, XQExprQryPlan {
	private boolean m_fEOF = false;
	/**
	 * Fixed at initialize; reset leaves them alone, so each pass emits the same instruction.
	 */
	private String m_target, m_data;

	public PICtorExpr() {
		super.addArgInfo("TargetExpr",XmlBaseType.BT_STRING,ARG_REQUIRED);
		super.addArgInfo("DataExpr",XmlBaseType.BT_STRING,ARG_REQUIRED);
	}

	public void reset() {
		m_fEOF = false;
	}

	public int emit(byte scope, int emitType) throws XDBException {
        if (DEBUG) {
            verifyEmit(scope, emitType,null);
            preTraceEmit("PICtorExpr",scope,emitType,null);
        }

		// Only one event is sent per pass; later calls report the end until reset clears the flag.
		if (m_fEOF) {
			if (DEBUG) {
				postTraceEmit("PICtorExpr",1);
			}
			return XQRC_ENDREACHED;
		}
		int rc = 0;
		if (m_docHandler != null) {
			m_docHandler.bxProcessingInstruction(m_target,m_data);
		}
		if (DEBUG) {
			postTraceEmit("PICtorExpr",rc);
		}
		m_fEOF = true;

        return rc;
    }

    public void initialize() throws XDBException {
		super.initializeArgs();
		try {
	   		// Each argument supplies only its first value. A missing argument or a null value,
	   		// which fails in toString, becomes a RuntimeException; if the data argument fails, the
	   		// target has already been overwritten.
	   		m_target = ((XQExpr) m_vecArgExprs.elementAt(0)).getValue(SCP_NEXT_VALUE, XmlBaseType.BT_STRING, null).toString();
	   		m_data = ((XQExpr) m_vecArgExprs.elementAt(1)).getValue(SCP_NEXT_VALUE, XmlBaseType.BT_STRING, null).toString();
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
    	// Any code other than XQRC_OK, such as the end code, yields null.
    	if (XExprUtil.emitIntoXDM(this,scope,m_xdm) != XQRC_OK) {
    		return null;
    	}
    	XDMValue xdmv = m_xdm.getValue(m_nvFlag,0);
    	m_nvFlag = 2;
    	return xdmv;
    }

	/**
	 * Visits this node, then both arguments; a true answer returns at once with this node left on
	 * the stack, and exceptions are swallowed.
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
