package com.pelrivan.xqsys.xqep;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.xdm.StringValue;
import com.pelrivan.sys.xml.xdm.XDMIterator;
import com.pelrivan.sys.xml.xdm.XDMValue;
import com.pelrivan.sys.xml.xdm.XDMValueImpl;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Stack;

/** 
 * A XVarExpr is bound to a particular variable, represented by an
 * XQVar.
 */
public class XVarExpr extends XExpr implements XQExpr, XQExprQryPlan
{
    /**
     * The target handler and the value are fetched once at construction. The cast requires the
     * variable's XDM to be an XDMValueImpl, or a ClassCastException is thrown.
     */
    public XVarExpr(XQVar xqvar)
    {
        super();

        m_var = xqvar;

        m_targetHandler = m_var.getTargetDocHandler();

        m_xdm = (XDMValueImpl) m_var.getXDM();
    }

    //***************************************************
    // Additional method(s) for XQExpr (and XQExprVisitor) :
    public XQVar getVar()
    {
        return m_var;
    }

    public void registerDefaultDocHandler(BXDocHandler bxDocHandler)
    {
        m_docHandler = bxDocHandler;
    }


    /** 
	 * Emit the value of the variable.
	 */
    public int emit(byte scope, int emitType) throws XDBException
    {
        int rc = 0;
        int emitRc = 1;

        if (DEBUG)
        {
            verifyEmit(scope, emitType, null);
            preTraceEmit("XVarExpr", scope, emitType, null);
        }

        // Mode 3 emits the whole value in one emitAll call. Without a doc handler, emitRc stays 1
        // and rc stays 0.
        if (scope == SCP_ALLVALUES)
        {
            if (m_docHandler != null)
            {
                emitRc = m_xdm.emitAll(emitType, (byte) 0, m_docHandler);
            }

            if (emitRc != 1)
            {
                if (DEBUG)
                {
                    postTraceEmit("XExprListExpr", 1);
                }

                rc = 1;
            }
        }
        else
        {
            // Other modes step one item. initialize() must have created m_xdmIter first. Once
            // next() returns 5, this returns 1 directly.
            if (m_xdmIter.next() == 5)
            {
                return XQRC_ENDREACHED;
            }
            if (m_docHandler != null)
            {
                m_xdmIter.emitCurrent(m_docHandler);
            }
            // Set to 2 once an item has been produced. reset() and initialize() put it back to 1.
            m_nvFlag = 2;
        }

        if (DEBUG)
        {
            postTraceEmit("XVarExpr", rc);
        }

        return rc;
    }

    /** 
	 * Reset the var.
	 */
    public void reset()
    {
        // Rewinds both this cursor and the value's own iterator. This requires that initialize()
        // has already created m_xdmIter.
        m_xdmIter.reset();

        // m_xdm is a XDMValueImpl
        if (m_xdm != null)
        {
            FailUtil.assertCondition(
                m_xdm instanceof XDMValueImpl,
                "Variable reset failed. Must be a Sequence.");

            m_xdm.resetIterator();
        }

        m_nvFlag = 1;
    }

    public void initialize() throws XDBException
    {
        m_nvFlag = 1;

        // the iterator is created on first initialization only
        if (m_xdmIter == null)
        {
            m_xdmIter = m_xdm.getIterator();
        }

        // Repeated initialize calls only rewind the existing iterator.
        m_xdmIter.reset();
    }

    /** 
	 * Get requested value of variable.
	 */
    public XDMValue getValue(byte scope, int typeId, XDMValue reuse)
        throws XDBException
    {
        // Mode 6 does not move the iterator. The same StringValue object is reused and returned on
        // every call.
        if (scope == SCP_CURRENT_DOCID)
        {
            // extract the global doc id of the (single) document
            // provided as bind value to this xquery variable
            if (m_didSV == null)
            {
                m_didSV = new StringValue();
            }
            m_var.getGlobalDocID(m_didSV.getFSB());
            return m_didSV;
        }

        if (scope == SCP_ALLVALUES)
        {
            FailUtil.assertFailure();
        }

        // Returns null once the variable's items are exhausted.
        if (m_xdmIter.next() == 5)
        {
            return null;
        }

        XDMValue thisval =
            m_xdmIter.getCurrent(reuse, typeId, (byte) 0);
        m_nvFlag = 2;
        return thisval;
    }

    /**
     * QueryPlanDump - dump of current xquery plan to given file.
     */
    public void saveToFile(BufferedWriter out, int indentCnt) throws IOException
    {
        QryPlanUtil.writeExpr(
            out,
            "XVarExpr",
            m_var.getName(),
            indentCnt);

        writeBase(out, indentCnt);
    }

    //**************************************************
    //Additional method(s)  for XExpr :
    /////////////////////

    public boolean accept(XQExprVisitor v, Stack ancestors, Object context)
    {
        boolean bTerminate = false;
        int iDepth = 0;

        // Only this node is visited. There are no children to descend into, and ancestors is left
        // untouched.
        bTerminate = v.visitExpr(this, ancestors, context);
        if (bTerminate)
        {
            return true;
        }

        return false;
    }

    /**
     * Set attached optimization-expr list for this Xqvariable.
     *
     * @param vecExprs the new optimization-expr list for this variable.  
     */
    public void setOptExprs(Stack vecExprs)
    {
        // The list is stored on the XQVar, so every XVarExpr bound to the same variable shares it.
        m_var.m_vecExprs = vecExprs;
    }
    public Stack getOptExprs()
    {
        return m_var.m_vecExprs;
    }


    // XQVariable XVarExpr links to.
    XQVar m_var;



    // Serial cursor in multi-valued XDMValue.
    XDMIterator m_xdmIter;

    XDMValue m_xdmv = null;

    private byte m_nvFlag;
    // helper value for getting document ids:
    StringValue m_didSV = null;

}
