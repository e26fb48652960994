/*
 * Deletes one stored document per run. emit asks the bound variable expression for the current
 * document id and splits its collection name into a database name and a root name. It then
 * resolves that root through the collection resolver and deletes the document there. setVarExpr
 * and setCR supply these two collaborators before emit runs. m_fEOF makes the deletion one-shot
 * until reset, and getValue drives emit through XExprUtil.emitIntoXDM.
 */
package com.pelrivan.xqsys.xqep.dml;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.serverapi.CollectionResolver;
import com.pelrivan.goxmldb.serverapi.DocumentId;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.xml.schema.XmlBaseType;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.util.QName;
import com.pelrivan.sys.xml.xdm.GlobalDocId;
import com.pelrivan.sys.xml.xdm.StringValue;
import com.pelrivan.sys.xml.xdm.XDMValue;
import com.pelrivan.sys.xml.xdm.XDMValueImpl;
import com.pelrivan.xqsys.xqep.QryPlanUtil;
import com.pelrivan.xqsys.xqep.XExpr;
import com.pelrivan.xqsys.xqep.XExprUtil;
import com.pelrivan.xqsys.xqep.XQExpr;
import com.pelrivan.xqsys.xqep.XQExprQryPlan;
import com.pelrivan.xqsys.xqep.XQExprVisitor;
import com.pelrivan.xqsys.xqep.XVarExpr;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Stack;

public class DeleteDocExpr extends XExpr implements XQExpr, XQExprQryPlan
{

    public void setVarExpr(XVarExpr varExpr)
    {
        m_xve = varExpr;
    }
    public void setCR(CollectionResolver cr)
    {
        m_cr = cr;
    }
    /**
     * Clears only the one-shot flag; the bound variable expression is not reset here.
     */
    public void reset()
    {
        m_fEOF = false;
    }
    public void registerDefaultDocHandler(BXDocHandler bxDocHandler)
    {
        m_docHandler = bxDocHandler;
    }

    /**
     *  Execute the delete doc expression.
     */
    public int emit(byte scope, int emitType) throws XDBException
    {
        // A second emit after a finished one reports end-of-sequence without touching the store.
        if (m_fEOF)
        {
            return XQRC_ENDREACHED;
        }
        int rc = 0;
        if (DEBUG)
        {
            verifyEmit(scope, emitType, null);
            preTraceEmit("DeleteDocExpr", scope, emitType, null);
        }

        try
        {
            // With no variable expression bound, nothing is deleted, yet the expression still
            // counts as executed below.
            if (m_xve != null)
            {
                // SCP_CURRENT_DOCID makes XVarExpr fill its StringValue with the global doc id of
                // the variable's single bound document, instead of advancing its iterator.
                XDMValue didValue =
                    m_xve.getValue(SCP_CURRENT_DOCID, XmlBaseType.BT_STRING, null);
                if (!(didValue instanceof com.pelrivan.sys.xml.xdm.StringValue))
                {
                    FailUtil.assertFailure("DeleteDocExpr:  Bad doc id value.");
                }
                StringValue sv = (StringValue) didValue;
                // The reused GlobalDocId is overwritten from that string; QName splits its
                // collection name into the database prefix and root base name that the resolver
                // needs.
                m_globDocId.fromFlexString(sv.getFSB());
                String qualifiedRootName = m_globDocId.getCollectionName();
                String dbName = QName.getPrefix(qualifiedRootName);
                String rootName = QName.getBaseName(qualifiedRootName);
                m_docId.setFromString(m_globDocId.getDocumentId());
                // m_cr must have been set by setCR; a failing lookup or delete lands in the catch
                // below.
                m_cr.getRoot(dbName,rootName).deleteDocumentById(m_docId);
            }

        }
        catch (Exception ex)
        {
            FailUtil.assertFailure("DeleteDocExpr:  DELETE failed - "+ ex.getMessage());
        }
        // Set whether or not a deletion happened, so emit does its work at most once per reset.
        m_fEOF = true;


        if (DEBUG)
        {
            postTraceEmit("DeleteDocExpr", rc);
        }

        return rc;
    }

    public void initialize() throws XDBException
    {
    }

    public XDMValue getValue(byte scope, int typeId, XDMValue reuse)
    throws XDBException
    {
        if(m_fEOF)
        {
            return null;
        }
        int rc;
        if (m_xdm == null)
        {
            m_xdm = new XDMValueImpl();
        }
        // Runs this expression's own emit into the cached XDMValueImpl; any non-OK code yields
        // null.
        rc = XExprUtil.emitIntoXDM(this, scope, m_xdm);

        if (rc != XQRC_OK)
        {
            return null;
        }

        // Reads with the current m_nvFlag, then sets it to 2 for later reads.
        XDMValue retval = m_xdm.getValue(m_nvFlag, 0);
        m_nvFlag = 2;

        return retval;
    }

    //***************************************************
    // Additional method(s)  for XQExprVisitor:
    /////////////////////
    public void saveToFile(BufferedWriter out, int indentCnt) throws IOException
    {
        QryPlanUtil.writeExpr(out, "DeleteDocExpr", "", indentCnt );

        writeBase(out, indentCnt);

        // Only a label is written for the target; the variable expression's plan is not dumped
        // below it.
        bwWrite(out, "Target Expr:", indentCnt+1, true );
    }

    public boolean accept(XQExprVisitor v, Stack ancestors, Object context)
    {
        boolean bTerminate = false;
        int iDepth = 0;
        if (ancestors != null)
        {
            ancestors.push(this);
        }

        // No child is walked: the variable expression is held by reference only.
        bTerminate = v.visitExpr(this, ancestors, context);
        if (bTerminate) return true;

        if (ancestors != null)
        {
            ancestors.pop();
        }
        return false;
    }

    //***************************************************
    //Additional method(s)  for XQExpr:
    /////////////////////
    private void prepare()
    {
    }

    //***************************************************
    boolean m_fEOF;
    XVarExpr m_xve = null;

    CollectionResolver m_cr = null;

    /**
     * Parse targets for the doc id, overwritten on each emit rather than reallocated.
     */
    GlobalDocId m_globDocId = new GlobalDocId();
    DocumentId m_docId = new DocumentId();


}
