/*
 * Counts the items a child expression produces and sends the count as one text event. The child
 * comes from the first argument in initialize. emit drives the child item by item, tallies each
 * success, then writes the count. getValue wraps emit through XExprUtil.emitIntoXDM, and reset
 * must run before another count because the tally and end flag persist.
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

public class CountExpr extends XFunctionExpr implements XQExpr, XQExprQryPlan {
	XQExpr m_expChild;
	private byte m_cf = 1;
	XDMValue m_xdmvChild = null;
	private boolean m_fRet;
	private boolean m_fEOF = false;
	/**
	 * Running tally of items; emit adds to it, so only reset brings it back to zero.
	 */
	private int m_iCnt;

    public CountExpr() {
        super.addArgInfo("CountExpr",XmlBaseType.BT_STRING,ARG_REQUIRED);
    }
    
    public void setChildExpr(XQExpr expChild) {
    	m_expChild = expChild;
    }
    
    /**
     * Resets the child too, so the next emit counts its items from the start.
     */
    public void reset() {
    	if (m_expChild != null) {
    		m_expChild.reset();
    	}
    	m_fEOF = false;
    	m_iCnt = 0;
    }
    
	public int emit(byte scope, int emitType) throws XDBException {
        if (DEBUG) {
            verifyEmit(scope, emitType,null);
            preTraceEmit("CountExpr",scope,emitType,null);
        }

		if (m_fEOF) {
			if (DEBUG) {
				postTraceEmit("CountExpr",1);
			}
			return XQRC_ENDREACHED;
		}
		
		int rc;
		for (;;) {
			// Each child emit asks for one item. The first nonzero code ends the count; this call
			// then returns 0, since it has emitted the count.
			rc = m_expChild.emit(SCP_NEXT_VALUE,ST_SAME);
			if (rc != XQRC_OK) {
				break;
			}
			m_iCnt++;
		}
		FlexStringBuffer strResult = new FlexStringBuffer();
		// Written from an int, so three items give "3" with no decimal part.
		strResult.setFromString(""+m_iCnt);
        if (m_docHandler != null) {
            m_docHandler.bxText(strResult);
        }
        if (DEBUG) {
            postTraceEmit("CountExpr",rc);
        }
        // Once this is set, the next emit or getValue reports the end until reset.
        m_fEOF = true;
        return 0;
    }

    public void initialize() throws XDBException {
    	// Always takes the first argument, replacing any child given through setChildExpr;
    	// initializeArgs has initialized it. A missing argument becomes a RuntimeException.
    	super.initializeArgs();
    	try {
    		m_expChild = (XQExpr) m_vecArgExprs.elementAt(0);    	
    	} catch (Exception ex) {
    		throw new RuntimeException("Missing or invalid function parameter.");
    	}
    }

    public void registerDefaultDocHandler(BXDocHandler docHandler) {
        super.registerDocHandler(docHandler);
    }

    /**
     * Rejects an all-values request with an assertion, then lets emit run into m_xdm and returns
     * its first value; m_nvFlag becomes 2 after the first fetch.
     */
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
	 * Walks this node, then the child if one is set, otherwise the arguments; a true answer stops
	 * the walk with this node still on the stack.
	 */
	public boolean accept(XQExprVisitor visitor, Stack stack, Object ctx) {
		if (stack != null) {
			stack.push(this);
		}
		try {
			if (visitor.visitExpr(this, stack, ctx)) {
				return true;
			}
			if (m_expChild != null) {
                if (m_expChild.accept(visitor, stack, ctx)) {
                    return true;
                }
			} else {
				super.acceptArgs(visitor,stack,ctx);
			}
		} catch (Exception ex) {
			;
		}
		if (stack != null) {
			stack.pop();
		}
		return false;
	}

}
