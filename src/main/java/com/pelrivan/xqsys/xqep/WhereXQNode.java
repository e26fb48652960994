/*
 * Filters the output of a child plan node with a where predicate. In the PRED_EVAL state the
 * predicate is read once. A true value switches to RETURN_EVAL, and then each emitNode call is
 * passed to the child until the child returns false, which sends the node back to PRED_EVAL.
 */
package com.pelrivan.xqsys.xqep;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.sys.xml.schema.XmlBaseType;
import com.pelrivan.sys.xml.xdm.XDMValue;

/*
 * Passes the child's output through only while the where predicate is true.
 */
public class WhereXQNode implements XQEPNode {

	private static final int PRED_EVAL = 1;
	private static final int RETURN_EVAL = 2;
	private XQExpr m_WhereExp;
	XQEPNode m_child;
        /**
         * Last predicate value, passed back to getValue as its reuse argument.
         */
        XDMValue m_xdmv=null;
	private boolean DEBUG = true;
        int m_state=PRED_EVAL;

	public WhereXQNode(XQExpr where) {
		m_WhereExp = where;
	}

	public void reset()
	{
                // The predicate must be non-null here, while the child may still be unset.
                m_WhereExp.reset();
                if(m_child!=null)
                        m_child.reset();
                m_state=PRED_EVAL;
	}
        /**
         * Returns false when the predicate has no more values or is not true. While in RETURN_EVAL
         * it skips the predicate and only asks the child.
         */
        public boolean emitNode() throws XDBException
        {
                boolean bRet=true;
                if (m_state==PRED_EVAL)
                {
                    m_xdmv=m_WhereExp.getValue(XQExpr.SCP_NEXT_VALUE, XmlBaseType.BT_STRING, m_xdmv);
                        if (m_xdmv==null) return false;
                        // Only a predicate whose string form is exactly this literal counts as
                        // true; any other string, such as one holding 'false', counts as false.
                        if (0==m_xdmv.toString().compareTo("NORMAL_TEXT_NODE : 'true'"))
                        {
                            bRet=true;
                            m_state=RETURN_EVAL;
                        }
                        else
                            bRet=false;
                }
                if (bRet==true)
                {
                    // The child must be set before a true predicate is reached; its false ends
                    // this run and re-arms predicate evaluation.
                    bRet=m_child.emitNode();
                    if(bRet==false)
                        m_state=PRED_EVAL;
                }
                return bRet;
        }

	public void setChild(XQEPNode child) {
		this.m_child = child;
	}

}
