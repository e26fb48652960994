/*
 * Computes one aggregate over the items of a child expression: a sum, count, average, minimum or
 * maximum. It sends the result as a single text event. initialize picks the child. emit pulls
 * every child item as a string, folds it into the running totals and writes the result to the
 * document handler. getValue wraps emit through XExprUtil.emitIntoXDM. Each pass yields one
 * result, and reset must run before another pass because the totals and the end flag persist
 * between calls.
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

public class AggrExpr extends XFunctionExpr implements XQExpr, XQExprQryPlan {
    public static final int AGGRTYPE_SUM = 1;
    public static final int AGGRTYPE_COUNT = 2;
    public static final int AGGRTYPE_AVG = 3;
    public static final int AGGRTYPE_MIN = 4;
    public static final int AGGRTYPE_MAX = 5;
	XQExpr m_expChild;
	private byte m_cf = 1;
	XDMValue m_xdmvChild = null;
	private boolean m_fRet;
	private boolean m_fEOF = false;
	private int m_iCnt;
	private int m_aggrType = AGGRTYPE_SUM;
	private double m_dResult;
	private String m_strResult;
    /**
     * True when the result is held in m_strResult rather than m_dResult; it is set per item, so it
     * follows the last item kept, and COUNT forces it false at the end.
     */
    public boolean m_fStrData;

    public AggrExpr() {
        super.addArgInfo("AggrExpr",XmlBaseType.BT_STRING,ARG_REQUIRED);
    }
    
    public void setChildExpr(XQExpr expChild) {
    	m_expChild = expChild;
    }
    
    public void setAggrType(int aggrType) {
    	m_aggrType = aggrType;
    }
    
    /**
     * Clears the running totals as well as the end flag; without this a second emit would return
     * XQRC_ENDREACHED, and a new pass would add onto the old sum.
     */
    public void reset() {
    	if (m_expChild != null) {
    		m_expChild.reset();
    	}
    	m_fEOF = false;
    	m_iCnt = 0;
    	m_dResult = 0;
    	m_strResult = null;
    	m_fStrData = false;
    }
    
	public int emit(byte scope, int emitType) throws XDBException {
        if (DEBUG) {
            verifyEmit(scope, emitType,null);
            preTraceEmit("AggrExpr",scope,emitType,null);
        }

		if (m_fEOF) {
			if (DEBUG) {
				postTraceEmit("AggrExpr",1);
			}
			return XQRC_ENDREACHED;
		}
		
		FlexStringBuffer strResult;
		int rc = 0;
		// fFirst is true only for the first pulled item, so MIN and MAX take that item without
		// comparing; a skipped item still clears it, because continue runs the loop update.
		for (boolean fFirst = true;;fFirst = false) {
			XDMValue xdmvChild = m_expChild.getValue(SCP_NEXT_VALUE, XmlBaseType.BT_STRING, null);
			if (xdmvChild == null) {
				break;
			}
			double dValue = 0;
			String strValue = xdmvChild.toString();
			// keep only the value part that follows ": "
			int iColon = strValue.indexOf(": ");
			if (iColon > 0) {
				// Drops the colon, the space and one more character, and also drops the last
				// character: "a: 'x'" gives iColon 1 and substring(4, 5), which is "x".
				strValue = strValue.substring(iColon+3,strValue.length()-1);
			}
			try {
				dValue = (new Double(strValue)).doubleValue();
				m_fStrData = false;
			} catch (Exception ex) {
				switch (m_aggrType) {
					case AGGRTYPE_COUNT:
						m_fStrData = true;
						break;
					case AGGRTYPE_AVG:
						continue;
					case AGGRTYPE_SUM:
						continue;
					default:
						m_fStrData = true;
						break;
				}
			}
			switch (m_aggrType) {
				case AGGRTYPE_SUM:
				case AGGRTYPE_AVG:
					m_dResult += dValue;
					break;
				case AGGRTYPE_MIN:
					if (m_fStrData) {
						// A null m_strResult means no string has been kept yet, so the item is
						// taken; the comparison is lexical, so "10" sorts before "9".
						if (!fFirst && m_strResult != null && m_strResult.compareTo(strValue) <= 0) {
							break;
						}
						m_strResult = strValue;
					} else {
						if (!fFirst && !(dValue < this.m_dResult)) {
							break;
						}
						m_dResult = dValue;
					}
					break;
				case AGGRTYPE_MAX:
					if (m_fStrData) {
						if (!fFirst && m_strResult != null && m_strResult.compareTo(strValue) >= 0) {
							break;
						}
						m_strResult = strValue;
					} else {
						if (!fFirst && !(dValue > this.m_dResult)) {
							break;
						}
						m_dResult = dValue;
					}
					break;
			}
			m_iCnt++;
		}
		// COUNT reports the number of kept items, and AVG divides the sum by it: "2", "x", "4"
		// gives 6 over 2, which is 3.0. With no kept items the double division 0/0 yields NaN.
		switch (m_aggrType) {
			case AGGRTYPE_COUNT:
				m_dResult = m_iCnt;
				m_fStrData = false;
				break;
			case AGGRTYPE_AVG:
				m_dResult /= m_iCnt;
				break;
		}
		strResult = new FlexStringBuffer();
		// The number is written through double concatenation, so a count of 3 appears as "3.0".
		strResult.setFromString(m_fStrData?m_strResult:""+m_dResult);
        if (m_docHandler != null) {
            m_docHandler.bxText(strResult);
        }
        if (DEBUG) {
            postTraceEmit("AggrExpr",rc);
        }
        // Once this is set, the next emit or getValue reports the end until reset.
        m_fEOF = true;
        return rc;
    }

    /**
     * Uses the first argument only when setChildExpr gave no child; any failure to fetch it
     * becomes a RuntimeException, and the chosen child is then initialized.
     */
    public void initialize() throws XDBException {
    	if (m_expChild == null) {
    		super.initializeArgs();
    		try {
    			m_expChild = (XQExpr) m_vecArgExprs.elementAt(0);    	
    		} catch (Exception ex) {
    			throw new RuntimeException("Missing or invalid function parameter.");
    		}
    	}
    	if (m_expChild != null) {
    		m_expChild.initialize();
    	}
    }

    public void registerDefaultDocHandler(BXDocHandler docHandler) {
        super.registerDocHandler(docHandler);
    }

    public XDMValue getValue(byte scope, int typeId, XDMValue reuse) throws XDBException {
		// Only one value at a time is supported; a request for all values trips an assertion.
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
    	// m_nvFlag is switched to 2 after the first fetch, so later fetches pass that value.
    	XDMValue xdmv = m_xdm.getValue(m_nvFlag,0);
		m_nvFlag = 2;
		return xdmv;
    }
    
	/**
	 * Visits this node, then the child if one is set, otherwise the arguments. A true answer
	 * returns at once with this node still on the stack; exceptions are swallowed and the node is
	 * popped.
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
