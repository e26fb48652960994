/*
 * Text-search predicate over a source expression and a list of search key expressions.
 * initialize() and reset() pass through to all children. emit() writes the text "true" to the doc
 * handler on its first call after initialize() or reset(), and sets m_fEOF so every later call
 * returns XQRC_ENDREACHED. getValue() routes that emit into a reusable XDMValueImpl. setKeyData
 * and resetKeyData evaluate and reset the key expressions for key strings.
 */
package com.pelrivan.xqsys.xqep;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.schema.XmlBaseType;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.xdm.StringValue;
import com.pelrivan.sys.xml.xdm.XDMValue;
import com.pelrivan.sys.xml.xdm.XDMValueImpl;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

/**
 * Plugs into the same expression contract as the other xqep nodes: emit, getValue, query-plan
 * saving and visitor traversal.
 */
public class TextSearchExpr extends XExpr implements XQExpr ,XQExprQryPlan {
    
    private static final int NEXTNODE = 2;
    private static final int EOF = 3;
    
    XQExpr m_srcExpr;
    Vector m_vecKeyExprs;
    
    int m_compareType = XmlBaseType.BT_STRING;
    
    /**
     * Key strings collected by setKeyData; the vector is created once and keeps growing across
     * calls.
     */
    Vector m_vecKeySVs;
    
    /**
     * True after the single emit; makes emit return XQRC_ENDREACHED and getValue return null until
     * reset().
     */
    private boolean m_fEOF = false;
    private boolean m_fRet = false;
    

    public XQExpr getSrcExpr() {
        // Without a source, the first search key is returned instead; this fails if no key has
        // been added either.
        if (m_srcExpr == null)
            return (XQExpr) m_vecKeyExprs.elementAt(0);
        return m_srcExpr;
    }
    
    public void setSrcExpr(XQExpr expr) {
        m_srcExpr = expr;
    }    
	public void addKeyExpr(XQExpr expr) {

        if (m_vecKeyExprs == null) {
            m_vecKeyExprs = new Vector();
        }

        m_vecKeyExprs.addElement(expr);

    }
    public XQExpr getKeyExpr(int i) {
        return (XQExpr)m_vecKeyExprs.elementAt(i);
    }
    public Vector getKeyExprs() {
        return m_vecKeyExprs;
    }
    /**
     * Clears end-of-data so the predicate can produce its one value again, for example for the
     * next tuple.
     */
    public void reset() {
        if (m_srcExpr != null) {
            m_srcExpr.reset();
        }

        if (m_vecKeyExprs != null) {
            for (int i = 0; i < m_vecKeyExprs.size(); i++) {
                XQExpr expr = (XQExpr) m_vecKeyExprs.elementAt(i);
                if (expr != null) {
                    expr.reset();
                }
            }
        }
        m_fInitXDM = true;
        m_fEOF = false;
    }
    
    public void registerDefaultDocHandler(BXDocHandler h) {
        // Make this the default doc. handler.
        this.m_docHandler = h;
    }
    
    

	/**
	 *@param emitType The emit type (ST_SAME).
    */
    public int emit(byte scope, int emitType) throws XDBException {
        int rc = 0;

        if (DEBUG) {
            verifyEmit(scope, emitType, null);
            preTraceEmit("TextSearchExpr[]", scope, emitType, null);
        }
        if (m_fEOF) {
            return XQRC_ENDREACHED;
        }
        // The flags are set before any output is written, so even a failing doc handler leaves
        // this expression at end-of-data.
        m_fEOF = true;
        m_fRet = true;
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
            postTraceEmit("TextSearchExpr", rc);
        }
        return rc;
    }

    /** Prepare the search for calculation whatever the context may be.
    */
    public void initialize() throws XDBException {
        if (m_srcExpr != null) {
            m_srcExpr.initialize();
        }

        if (m_vecKeyExprs != null) {
            for (int i = 0; i < m_vecKeyExprs.size(); i++) {

                XQExpr expr = (XQExpr) m_vecKeyExprs.elementAt(i);
                if (expr != null) {
                    expr.initialize();
                }
            }
        }
        // The first getValue reads the buffered value with flag 1, later reads with flag 2.
        m_nvFlag = 1;
    }
    /** Get the value of the search expression.
    */
    public XDMValue getValue(byte scope, int typeId, XDMValue reuse) throws XDBException {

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

        // A non-OK return from emitIntoXDM, such as end reached, maps to a null result.
        if ( (XExprUtil.emitIntoXDM(this, scope, m_xdm)) != XQRC_OK) {
            return null;
        }

        xdm = m_xdm.getValue(m_nvFlag, 0);
        m_nvFlag = 2;

        return xdm;

    }


    /**
     * Writes this node, then the source and each search key one level deeper, numbering keys from
     * 1.
     */
    public void saveToFile(BufferedWriter bw, int level) throws IOException {
        QryPlanUtil.writeExpr(bw, "TextSearchExpr", "", level);
        writeBase(bw, level);
        bwWrite(bw, "SrcExpr:", level, true);
        if (m_srcExpr != null)
            ((XQExprQryPlan) m_srcExpr).saveToFile(bw, level + 1);
        if (m_vecKeyExprs != null) {
            for (int i = 0; i < m_vecKeyExprs.size(); i++) {
                bwWrite(bw, "Search Key: " + (i + 1), level, true);
                XQExpr expr = (XQExpr) m_vecKeyExprs.elementAt(i);
                if (expr != null) {
                    ((XQExprQryPlan) expr).saveToFile(bw, level + 1);
                }
            }
        }
    }

    /**
     * Pre-order traversal. When the visitor accepts a node the method returns true at once and
     * leaves the path on the stack; the stack is popped only when nothing in the subtree matched.
     */
    public boolean accept(XQExprVisitor visitor,Stack st,Object userObj)
    {
        int rc=0;
        if(st!=null)
            st.push(this);
        if (visitor.visitExpr(this,st,userObj)==true)
            return true;

        if (m_srcExpr!=null)
        {
            if (m_srcExpr.accept(visitor,st,userObj)==true)
                return true;
        }
        if (m_vecKeyExprs!=null)
        {
            for(int i=0;i<m_vecKeyExprs.size();i++)
            {
                XQExpr expr = (XQExpr)m_vecKeyExprs.elementAt(i);
                if (expr!=null)
                {
                    if((expr.accept(visitor,st,userObj))==true)
                        return true;
                }
            }
        }
        if(st!=null)
            st.pop();
        return false;
    }


	/**
	 * Evaluates each key once and appends its toString() form as a StringValue. A null result
	 * aborts with a RuntimeException; its message numbers keys from 1 and uses the same wording as
	 * SortByExpr.
	 */
	private void setKeyData() throws XDBException {
        XDMValue xdm;

        if (m_vecKeySVs == null) {
            m_vecKeySVs = new Vector();
        }
        // prepare the keys to be used in the new items.
         
        for (int i = 0; i < m_vecKeyExprs.size(); i++) {
            XQExpr expr = (XQExpr) m_vecKeyExprs.elementAt(i);
            xdm = expr.getValue(SCP_NEXT_VALUE, m_compareType, null);
            if (xdm == null) {
                throw new RuntimeException("SortBy Expression key " + (i + 1) +
                                           " returned null !");
            }
            StringValue sv= new StringValue(xdm.toString());
            m_vecKeySVs.addElement(sv);
        }
    }

    /**
     * Resets every non-null key so the next setKeyData evaluates them from the start.
     */
    private void resetKeyData() {
        // prepare the keys to be used in the new items.
        for (int i = 0; i < m_vecKeyExprs.size(); i++) {
            XQExpr expr = (XQExpr) m_vecKeyExprs.elementAt(i);
            if (expr != null) {
                expr.reset();
            }
        }

    }

}
