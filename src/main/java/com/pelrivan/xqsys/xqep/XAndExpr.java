/*
 * Logical AND of two predicate expressions that writes the text "true" or "false" to the doc
 * handler. emit() reads the left side and reads the right side only when the left is true, so the
 * right is never evaluated after a false left. Each side counts as true only when its value's
 * string form equals the literal "NORMAL_TEXT_NODE : 'true'". After one emit, m_fEOF blocks
 * further output until reset(). getValue() obtains the same result through XExprUtil.emitIntoXDM
 * into a cached XDMValueImpl.
 */
package com.pelrivan.xqsys.xqep;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.schema.XmlBaseType;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.xdm.XDMValue;
import com.pelrivan.sys.xml.xdm.XDMValueImpl;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Stack;

/** Logical and of two predicate expressions; emits "true" or "false".
*/
public class XAndExpr extends XExpr implements XQExpr, XQExprQryPlan {

    XQExpr m_expLeft;
    XQExpr m_expRight;
    private byte m_cf = 1;
    /**
     * Holds the left operand's last value; it is rewritten on every emit.
     */
    XDMValue m_xdmvLeft = null;
    int m_compareType = XmlBaseType.BT_STRING;
    /**
     * Result of the last evaluation: true only when both sides matched the true literal.
     */
    private boolean m_fRet;
    private boolean m_fEOF = false;

    public void setLeftExpr(XQExpr left) {
        m_expLeft = left;
    }

    public void setRightExpr(XQExpr right) {
        m_expRight = right;
    }

    /**
     * Resets both operands and clears end-of-data so the next emit evaluates again.
     */
    public void reset() {
        if (m_expLeft != null) {
            m_expLeft.reset();
        }
        if (m_expRight != null) {
            m_expRight.reset();
        }
        m_fEOF = false;
    }

    /**
     *@param emitType The emit type (ST_SAME).
     */

    public int emit(byte scope, int emitType) throws XDBException {
        int rc = 0;
        boolean predicate = false;
        int check = 1;
        XDMValue xdmv = null;
        boolean bright, bleft;
        bright = bleft = false;
        if (DEBUG) {
            verifyEmit(scope, emitType, null);
            preTraceEmit("XAndExpr", scope, emitType, null);
        }

        if (m_fEOF) {
            if (DEBUG) {
                postTraceEmit("XAndExpr", 1);
            }
            return XQRC_ENDREACHED;
        }

        // A null left value leaves bleft false; the result is then "false" and the right side is
        // not read.
        m_xdmvLeft = m_expLeft.getValue(SCP_NEXT_VALUE, m_compareType, null);
        if (m_xdmvLeft != null) {
            if (0 == m_xdmvLeft.toString().compareTo(
                     "NORMAL_TEXT_NODE : 'true'")) {
                bleft = true;
            }
        }
        // Short-circuit: with a false left, the right expression's getValue is not called.
        if (bleft == true) {
            xdmv = m_expRight.getValue(SCP_NEXT_VALUE, m_compareType, null);
            if (xdmv != null) {
                if (0 == xdmv.toString().compareTo("NORMAL_TEXT_NODE : 'true'")) {
                    bright = true;
                }
            }
        }

        // Example: left "true" and right "false" gives bleft true and bright false, so "false" is
        // emitted.
        if (bleft == true && bright == true) {
            m_fRet = true;
        } else {
            m_fRet = false;
        }
        if (m_fRet) {
            FlexStringBuffer fsb = new FlexStringBuffer();
            fsb.setFromString("true");
            if (m_docHandler != null) {
                m_docHandler.bxText(fsb);
            }
        } else {
            FlexStringBuffer fsb = new FlexStringBuffer();
            fsb.setFromString("false");
            if (m_docHandler != null) {
                m_docHandler.bxText(fsb);
            }

        }
        if (DEBUG) {
            postTraceEmit("XAndExpr", rc);
        }
        // Set after the text is emitted, so this call returns 0 and the next one returns
        // XQRC_ENDREACHED.
        m_fEOF = true;
        return rc;
    }

    public void initialize() throws XDBException {
        if (m_expLeft != null) {
            m_expLeft.initialize();
        }
        if (m_expRight != null) {
            m_expRight.initialize();
        }
    }

    public void registerDocHandler(BXDocHandler h) {
        super.registerDocHandler(h);
    }

    public void registerDefaultDocHandler(BXDocHandler h) {
        registerDocHandler(h);
    }

    /**
     * Rejects SCP_ALLVALUES and returns null once the single result has been given. Otherwise it
     * emits into the reused m_xdm and returns its value, reading with m_nvFlag and then switching
     * that flag to 2.
     */
    public XDMValue getValue(byte scope, int typeId, XDMValue reuse) throws
            XDBException {
        // Scope 3 is not supported here and goes to FailUtil.assertFailure().
        if (scope == SCP_ALLVALUES) {
            FailUtil.assertFailure();
        }
        if (m_fEOF) {
            return null;
        }

        XDMValue xdm = null;

        if (m_xdm == null) {
            m_xdm = new XDMValueImpl();
        }

        if ( (XExprUtil.emitIntoXDM(this, scope, m_xdm)) != XQRC_OK) {
            return null;
        }

        xdm = m_xdm.getValue(m_nvFlag, 0);
        m_nvFlag = 2;

        return xdm;
    }

    public void saveToFile(BufferedWriter bw, int level) throws
            IOException {
        QryPlanUtil.writeExpr(bw, "XAndExpr", "", level);

        writeBase(bw, level);
        if (m_expLeft != null) {
            bwWrite(bw, "LeftExpr: " + m_expLeft.toString(), level, true);
            ((XQExprQryPlan) m_expLeft).saveToFile(bw, level + 1);
        }
        if (m_expRight != null) {
            bwWrite(bw, "RightExpr: " + m_expRight.toString(), level, true);
            ((XQExprQryPlan) m_expRight).saveToFile(bw, level + 1);
        }

    }

    /**
     * Visits this node, then left, then right. A true from any visit returns immediately and keeps
     * the path on the stack; otherwise this node is popped and false is returned.
     */
    public boolean accept(XQExprVisitor visitor, Stack st, Object userObj) {
        int rc = 0;
        if (st != null) {
            st.push(this);
        }
        if (visitor.visitExpr(this, st, userObj) == true) {
            return true;
        }

        if (m_expLeft != null) {
            if (m_expLeft.accept(visitor, st, userObj) == true) {
                return true;
            }
        }

        if (m_expRight != null) {
            if (m_expRight.accept(visitor, st, userObj) == true) {
                return true;
            }
        }

        if (st != null) {
            st.pop();
        }
        return false;
    }

}
