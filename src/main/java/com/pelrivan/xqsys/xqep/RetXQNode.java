package com.pelrivan.xqsys.xqep;

import com.pelrivan.goxmldb.XDBException;

/**
 * An <code>EPNode</code> that consumes the values emitted by its QEP subtree and serializes them.
 *
 */
public class RetXQNode implements XQEPNode {

    /** Serialization expression non-terminal. */
    private XQExpr m_RetExp;
    
    /**
     * Constructor.
     * 
     * @param retExp The <code>QEP</code> expression that will serialize the sequence emitted by the
     * 		QEP subtree.
     */
    public RetXQNode(XQExpr retExp) {
        m_RetExp = retExp;
    }

    /**
     * Reset the node.
     */
    public void reset() {
        m_RetExp.reset();
    }

    /**
     * Emit the sequence produced by the QEP subtree.
     * 
     * @throws XDBException 
     */
    public boolean emitNode() throws XDBException {
        // Asks the expression for one item. A zero result means an item was produced and more may
        // follow; any nonzero result ends emission.
        if (m_RetExp.emit(XQExpr.SCP_NEXT_VALUE, XQExprCB.ST_SAME) == XQExpr.XQRC_OK) // Dereference the Xpath expression and recurse doc
            return true;

        return false;
    }

    /**
     * This node is a leaf of the plan, so any child passed in is ignored.
     */
    public void setChild(XQEPNode child) { // do nothing;
    }

}
