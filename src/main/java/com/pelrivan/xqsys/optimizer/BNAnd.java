package com.pelrivan.xqsys.optimizer;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.serverapi.Root;
import com.pelrivan.sys.util.BooleanSet;

/**
 * Binary expression Node for the Boolean Expression Tree
 */
public class BNAnd extends BMENode {
    BMENode m_bnLeft;
    BMENode m_bnRight;
    int     m_ID;
    /**
     * Shared by all BNAnd instances. IDs start at 1 and only label toString output.
     */
    static int m_stID = 0;    //for debugging
    
    public BNAnd(BMENode bnLeft, BMENode bnRight) {
    	++m_stID;
    	m_ID = m_stID;
        m_bnLeft = bnLeft;
        m_bnRight = bnRight;
    }
    
    public void setDebugOn()
    {
    	m_fDebug = true;
    	m_bnLeft.setDebugOn();
    	m_bnRight.setDebugOn();
    }
    
    public void initAllRows()
    {
    	m_fPopulateAllRows = true;
    	m_bnLeft.initAllRows();
    	m_bnRight.initAllRows();
    }

    public boolean evaluate(BooleanSet bitmap, Root root)
                    throws XDBException {

        // The left child fills a separate set so its bits stay apart from the right child's. and()
        // then keeps only the ids set in both, which are added to bitmap.
        BooleanSet bsl = new BooleanSet();
        BooleanSet bsr = new BooleanSet();
        m_bnLeft.evaluate(bsl, root);
        m_bnRight.evaluate(bsr, root);
        bsl.and(bsr);
        bitmap.or(bsl);

        return true;
    }

    public String toString()
    {
        String s = "\n--- BNAnd Node: " + m_ID + "\n";

        s += "And Left tree:" + m_ID + "\n";
        s += m_bnLeft.toString();
        s += "\nAnd Right tree:" + m_ID + "\n";
        s += m_bnRight.toString();

        return s;
    }

    public BMENode getLeftChild() {
        return m_bnLeft;
    }

    public void setLeftChild(BMENode childN) {
        m_bnLeft = childN;
    }

    public BMENode getRightChild() {
        return m_bnRight;
    }
    
    public void setRightChild(BMENode childN) {
    	m_bnRight = childN;
    }
}
