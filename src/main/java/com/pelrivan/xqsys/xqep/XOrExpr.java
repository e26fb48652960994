/*
 * Evaluates a logical or of a left and a right child expression, set through setLeftExpr and
 * setRightExpr, and emits the result to the document handler as the text "true" or "false". emit
 * reads one value from the left child and reads the right child only when the left one is not
 * true. getValue wraps that emission into an XDM value. Each result is produced once; after that
 * an end flag, cleared by reset along with both children, makes emit report the end and getValue
 * return null.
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
 * Support class for or (node-set, node-set) function.
 * 
 */

public class XOrExpr extends XExpr implements XQExpr, 
    XQExprQryPlan
    {
    /**
     * Read on every emit, so it must be set; m_expRight is read only when the left value is not
     * true.
     */
    XQExpr m_expLeft;
    XQExpr m_expRight;
    int m_compareType = XmlBaseType.BT_STRING;

    private boolean m_fRet;
    /**
     * Set once the single result is emitted; cleared only by reset.
     */
    private boolean m_fEOF = false;
    
    public XOrExpr ()
        {
        }

    public void setLeftExpr (XQExpr expr)
        {
        m_expLeft = expr;
        }
    
    public void setRightExpr (XQExpr expr)
        {
        m_expRight = expr;
        }
    
    public void reset ()
        {
        // Resets both children and clears the end flag, so the next emit can produce one more
        // result.
        if (m_expLeft != null)
            m_expLeft.reset ();
        if (m_expRight != null)
            m_expRight.reset ();
        m_fEOF = false;
        }

    public int emit (byte scope, int emitType) throws XDBException
        {
        int retval = 0;
        int e1 = 0;
        int e2 = 1;
        XDMValue xdmvVal = null;
        XDMValue xdmvRightVal = null;
        int iv1 = 0;
        int iv2 = 0;
        if (DEBUG)
            {
            verifyEmit (scope, emitType, null);
            preTraceEmit ("XOrExpr", scope, emitType, null);
            }
        
        // NEEDSWORK STATE STUFF...

        if (m_fEOF)
            {
            if (DEBUG)
                {
                postTraceEmit ("XOrExpr", 1);
                }
            return XQRC_ENDREACHED;
            }

        // A value counts as true only when its string form is exactly NORMAL_TEXT_NODE : 'true';
        // null or any other text counts as false.
        XDMValue xdmvLeft  = m_expLeft.getValue (SCP_NEXT_VALUE, m_compareType, null);
        if (xdmvLeft != null)
        	{
        	String xdmLeftStr = xdmvLeft.toString();
        	if (0 == xdmLeftStr.compareTo("NORMAL_TEXT_NODE : 'true'"))
	            iv1 = 1;
        	}

        // Short-circuit
        if (iv1 == 0)
            {
            // The right child is read only here, so when the left is true the right child is not
            // advanced. If the left is false and the right prints NORMAL_TEXT_NODE : 'true', iv2
            // becomes 1 and true is emitted.
            XDMValue xdmvRight  = m_expRight.getValue (SCP_NEXT_VALUE, m_compareType, null);

            if (xdmvRight != null)
        		{
        		String xdmRightStr = xdmvRight.toString();
        		if (0 == xdmRightStr.compareTo("NORMAL_TEXT_NODE : 'true'"))
	                iv2 = 1;
        		}
            }
        
        if ((iv1 != 0) || (iv2 != 0))
            m_fRet = true;
        else
            m_fRet = false;
        
        FlexStringBuffer fsb = new FlexStringBuffer ();
        if (m_fRet)
            fsb.setFromString ("true");
        else
            fsb.setFromString ("false");

        // Without a handler nothing is written, but the end flag is still set, so the result
        // counts as produced.
        if (m_docHandler != null)
            {
            m_docHandler.bxText (fsb);
            }
        
        if (DEBUG)
            {
            postTraceEmit ("XOrExpr", retval);
            }

        m_fEOF = true;
        return retval;
        }

    public void initialize () throws XDBException
        {
        // Initializes whichever children are set; no function arguments are read, so the children
        // come only from the setters.
        if (m_expLeft != null)
            {
            m_expLeft.initialize ();
            }
        
        if (m_expRight != null)
            {
            m_expRight.initialize ();
            }
        }

    public void registerDocHandler (BXDocHandler docHandler)
        {
        super.registerDocHandler (docHandler);
        // NEEDSWORK prolog ??? Maybe should be done in super...
        }

    public void registerDefaultDocHandler (BXDocHandler docHandler)
        {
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
        // Writes this node and then each child's plan one level deeper, left before right.
        QryPlanUtil.writeExpr (bw, "XorExpr", "", iIndentLevel);
        super.writeBase (bw, iIndentLevel);
        if (m_expLeft != null)
            {
            super.bwWrite (bw, "LeftExpr: " + m_expLeft.toString (), iIndentLevel, true);
            ((XQExprQryPlan) m_expLeft).saveToFile (bw, iIndentLevel + 1);
            }
        if (m_expRight != null)
            {
            super.bwWrite (bw, "RightExpr: " + m_expRight.toString (), iIndentLevel, true);
            ((XQExprQryPlan) m_expRight).saveToFile (bw, iIndentLevel + 1);
            }
        }
    
    public boolean accept (XQExprVisitor visitor, Stack stack, Object param)
        {
        int ret = 0;

        if (stack != null)
            stack.push (this);
        // A true result from any level leaves this node pushed. A full walk with no match pops it,
        // and so does a Throwable from the visitor (RootOptimizer throws to skip an OR), which
        // returns false as in XNotExpr.
        try
            {
            if (visitor.visitExpr (this, stack, param))
                return true;
        	} 
        catch (Throwable  e1)
        	{
        	if (stack != null)
        	    stack.pop ();
        	return false;
        	}

        // Children are visited left then right, outside the try, so a Throwable raised while
        // walking a child propagates to the caller without the pop below.
        if (m_expLeft != null)
        	if (m_expLeft.accept (visitor, stack, param))
        		return true;
        
        if (m_expRight != null)
        	if (m_expRight.accept (visitor, stack, param))
        		return true;

        if (stack != null)
            stack.pop ();

        return false;
        }

    }
