/*
 * Union node of the tree: evaluate lets both children add their matches to the one set it is
 * given, and the debug and all-rows flags pass down to both children. m_ID comes from the static
 * counter and labels each node in toString.
 */
package com.pelrivan.xqsys.optimizer;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.serverapi.Root;
import com.pelrivan.sys.util.BooleanSet;

/**
 * Binary expression Node for the Boolean Expression Tree
 */
public class BNOr extends BMENode {
    BMENode m_bnLeft;
    BMENode m_bnRight;
    int     m_ID;
    static int m_stID = 0;    //for debugging

    public BNOr(BMENode bnLeft, BMENode bnRight) {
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

    public boolean evaluate(BooleanSet result, Root root)
                    throws XDBException
    {

        // A shared set is enough for a union because each child adds its matches into it. If left
        // matches documents 2 and 5 and right matches 5 and 7, result ends with 2, 5 and 7 set,
        // and unlike BNAnd no separate sets are needed.
        m_bnLeft.evaluate(result, root);
        m_bnRight.evaluate(result, root);

        return true;
    }

    public String toString()
    {
        String s = "\n--- BNOr Node:" + m_ID + "\n";

        s += "Or Left tree:" + m_ID + "\n";
        s += m_bnLeft.toString();
        s += "\nOr Right tree:" + m_ID + "\n";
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
