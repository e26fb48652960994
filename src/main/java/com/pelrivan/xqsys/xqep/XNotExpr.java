/*
 * Evaluates not() over one child expression and emits the result to the registered document
 * handler as the text "true" or "false". initialize takes the child from the first function
 * argument. emit reads one value from the child and negates it, and getValue turns that emission
 * into an XDM value. Each result is produced once: emit sets an end flag that only reset clears,
 * and reset also resets the child.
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

/**
 * Support class for not(node-set) function.
 * 
 */

public class XNotExpr extends XFunctionExpr implements XQExpr, 
    XQExprQryPlan
    {
    /**
     * initialize overwrites a child set through setChildExpr with the first argument expression.
     */
    XQExpr m_expChild;
    private byte m_cf = 1;
    XDMValue m_xdmvChild = null;
    int m_compareType = XmlBaseType.BT_STRING;

    private boolean m_fRet;
    /**
     * Set once the single result is emitted; after that emit returns XQRC_ENDREACHED and getValue
     * returns null until reset.
     */
    private boolean m_fEOF = false;
    
    public XNotExpr ()
        {
        super.addArgInfo ("NotExpr", XmlBaseType.BT_STRING, ARG_REQUIRED);
        }

    public void setChildExpr (XQExpr expr)
        {
        m_expChild = expr;
        }
    
    public void reset ()
        {
        if (m_expChild != null)
            m_expChild.reset ();
        m_fEOF = false;
        }

    public int emit (byte scope, int emitType) throws XDBException
        {
        int retval = 0;
        int e1 = 0;
        int e2 = 1;
        XDMValue xdmvVal = null;
        int iv = 0;
        if (DEBUG)
            {
            verifyEmit (scope, emitType, null);
            preTraceEmit ("XNotExpr", scope, emitType, null);
            }
        
        // NEEDSWORK STATE STUFF...

        if (m_fEOF)
            {
            if (DEBUG)
                {
                postTraceEmit ("XNotExpr", 1);
                }
            return XQRC_ENDREACHED;
            }

        // Only the child's next value is read, and a null value counts as false, so the emitted
        // result is true.
        m_xdmvChild = m_expChild.getValue (SCP_NEXT_VALUE, m_compareType, null);

        if (m_xdmvChild != null)
        	{
        	String xdmChildStr = m_xdmvChild.toString();
        	// A value counts as true only when its string form is exactly NORMAL_TEXT_NODE :
        	// 'true'. For example, a child value printing as NORMAL_TEXT_NODE : 'false' leaves iv
        	// at 0, so the text true is emitted.
        	if (0 == xdmChildStr.compareTo("NORMAL_TEXT_NODE : 'true'"))
	            iv = 1;
        	}
        
        if (iv != 0)
            m_fRet = false;
        else
            m_fRet = true;
        
        FlexStringBuffer fsb = new FlexStringBuffer ();
        if (m_fRet)
            fsb.setFromString ("true");
        else
            fsb.setFromString ("false");

        // Without a handler nothing is written, yet the result still counts as emitted because the
        // end flag is set below.
        if (m_docHandler != null)
            {
            m_docHandler.bxText (fsb);
            }
        
        if (DEBUG)
            {
            postTraceEmit ("XNotExpr", retval);
            }

        m_fEOF = true;
        return retval;
        }

    public void initialize () throws XDBException
        {
        String s = null;

        XDMValue xdmvRet = null;
        super.initializeArgs ();
        // Just need the first param.
        try
            {
            // The first argument must exist and be an XQExpr; otherwise setup fails with a
            // RuntimeException about a missing or invalid parameter.
            m_expChild = (XQExpr) (m_vecArgExprs.elementAt (0));
            } 
        catch (Exception e)
            {
            throw new RuntimeException ("Missing or invalid function parameter.");
            }

        if (m_expChild != null)
            m_expChild.initialize ();
        }

    public void registerDocHandler (BXDocHandler docHandler)
        {
        super.registerDocHandler (docHandler);
        // NEEDSWORK prolog ??? Maybe should be done in super...
        }

    public void registerDefaultDocHandler (BXDocHandler docHandler)
        {
        // Default registration and regular registration both end up in the inherited handler.
        registerDocHandler (docHandler);
        }

    public XDMValue getValue (byte scope, int typeId, XDMValue reuse)
            throws XDBException
        {
        if (scope == SCP_ALLVALUES)
            {
            FailUtil.assertFailure ();
            }
        // Once the result has been emitted, this returns null without emitting again.
        if (m_fEOF)
            {
            return null;
            }
        XDMValue xdmVal = null;
        if (m_xdm == null)
            m_xdm = new XDMValueImpl ();
        int nRet = XExprUtil.emitIntoXDM (this, scope, m_xdm);
        if (nRet != XQRC_OK)
            return null;
        xdmVal = m_xdm.getValue (m_nvFlag, 0);
        m_nvFlag = 2;
        return xdmVal;
        }

    public void saveToFile (BufferedWriter bw, int iIndentLevel) throws IOException
        {
        QryPlanUtil.writeExpr (bw, "XnotExpr", "", iIndentLevel);
        super.writeBase (bw, iIndentLevel);
        // The child's plan is written one level deeper; without a child, the inherited plan writer
        // is used instead.
        if (m_expChild != null)
            {
            super.bwWrite (bw, "LeftExpr: " + m_expChild.toString (), iIndentLevel, true);
            ((XQExprQryPlan) m_expChild).saveToFile (bw, iIndentLevel + 1);
            }
        else
            super.saveToFile (bw, iIndentLevel + 1);
        }
    
    public boolean accept (XQExprVisitor visitor, Stack stack, Object param)
        {
        int ret = 0;

        // The node is pushed before visiting. A true result from the visitor or the child returns
        // with the node still pushed, while a finished walk or a caught exception pops it and
        // returns false.
        if (stack != null)
            stack.push (this);
        try
            {
            if (visitor.visitExpr (this, stack, param))
                return true;
            // The child is visited when it is set; otherwise the arguments are visited, and their
            // result does not end the walk here.
            if (m_expChild != null)
                {
                if (m_expChild.accept (visitor, stack, param))
                    return true;
                }
            else
                super.acceptArgs (visitor, stack, param);

        } catch (Exception  e1)
        {
        	// do nothing now. XXX
        }

        
        if (stack != null)
            stack.pop ();

        return false;
        }

    }
