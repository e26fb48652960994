package com.pelrivan.xqsys.optimizer;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.serverapi.Root;
import com.pelrivan.sys.util.BooleanSet;

/**
 * Negation Node for the BooleanExpression tree, with a single child.
 */
public class BNNot extends BMENode {
    BMENode m_bnNext;

    public BNNot(BMENode bn)
    {
    	m_bnNext = bn;
    }

    public void setDebugOn()
    {
    	m_fDebug = true;
    	m_bnNext.setDebugOn();
    }
    
    public void initAllRows()
    {
    	m_fPopulateAllRows = true;
    	m_bnNext.initAllRows(); 
    }

    public boolean evaluate(BooleanSet bitmap, Root root)
                    throws XDBException {
        // The child must populate all rows so the set spans every document id in its index.
        // Otherwise ids past the highest match would be absent and never flipped to true. The
        // child fills a set of its own, so bits a sibling already set in bitmap are not inverted;
        // each of its bits is inverted and the result added to bitmap.
        m_bnNext.initAllRows();
        BooleanSet bs = new BooleanSet();
        m_bnNext.evaluate(bs, root);
        int size = bs.size();
        for (int i = 0; i < size; i++)
        {
        	boolean v = bs.get(i);
        	if (v) {
        		bs.set(i, false);
        	}
        	else {
        		bs.set(i, true);
        	}
        }
        bitmap.or(bs);
        return true;
    }

    public String toString()
    {
        return "\n--- BNNot Node ---\n" + m_bnNext.toString();
    }

    public BMENode getChild() {
        return m_bnNext;
    }

    public void setChild(BMENode childN) {
    	m_bnNext = childN;
    }
}
