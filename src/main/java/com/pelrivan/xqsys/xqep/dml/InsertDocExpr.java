/*
 * Builds a new stored document from a source expression. emit creates a document in the resolved
 * root and routes the source's events into it. It then ends the event stream and, when the root
 * has a full-text index, indexes the document's XML text. Setup runs in order: setCR before
 * setRootName, since setRootName resolves the root through the resolver, then setSrcExpr and
 * initialize before emit. m_fEOF makes emit one-shot until reset or initialize clears it, and
 * getValue drives emit through XExprUtil.emitIntoXDM.
 */
package com.pelrivan.xqsys.xqep.dml;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.serverapi.CollectionResolver;
import com.pelrivan.goxmldb.serverapi.Database;
import com.pelrivan.goxmldb.serverapi.Document;
import com.pelrivan.goxmldb.serverapi.FullTextIndex;
import com.pelrivan.goxmldb.serverapi.Root;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.util.QName;
import com.pelrivan.sys.xml.xdm.XDMValue;
import com.pelrivan.sys.xml.xdm.XDMValueImpl;
import com.pelrivan.xqsys.xqep.QryPlanUtil;
import com.pelrivan.xqsys.xqep.SchemaValidateExpr;
import com.pelrivan.xqsys.xqep.XExpr;
import com.pelrivan.xqsys.xqep.XExprUtil;
import com.pelrivan.xqsys.xqep.XQExpr;
import com.pelrivan.xqsys.xqep.XQExprQryPlan;
import com.pelrivan.xqsys.xqep.XQExprVisitor;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Stack;

public class InsertDocExpr extends XExpr implements XQExpr, XQExprQryPlan
{
    static FlexStringBuffer m_fsb = new FlexStringBuffer("1");

    public InsertDocExpr()
    {
    }

    public void setCR(CollectionResolver cr)
    {
        m_cr = cr;
    }
    
    /**
     * Resets the source together with the one-shot flag, so a following emit runs the source
     * again.
     */
    public void reset()
    {
        m_fEOF = false;

        if (m_exprSrc != null)
        {
            m_exprSrc.reset();
        }
    }

    public void registerDefaultDocHandler(BXDocHandler bxDocHandler)
    {
        m_docHandler = bxDocHandler;
    }

    /**
     * The prefix and base name are stored before the root lookup, so a failed lookup still reports
     * them and the plan dump can show them.
     */
    public void setRootName(String qualifiedRootName)
    {
    	try
        {
            m_dbname = QName.getPrefix(qualifiedRootName);
        	m_rname = QName.getBaseName(qualifiedRootName);
        	m_root = m_cr.getRoot(m_dbname, m_rname);
        } catch (Exception ex)
        {
            FailUtil.assertFailure("Unable to obtain root:  '" 
            				+ m_dbname + ":" + m_rname + "'.  " 
            				+ ex.getMessage());
        }
    	
    }
    
    public void setSrcExpr(XQExpr expr) 
    {
        m_exprSrc = expr;
    }

    /**
     *  Execute the current update expression.
     */
    public int emit(byte scope, int emitType) throws XDBException
    {
        if (m_fEOF)
        {
            return XQRC_ENDREACHED;
        }
        int rc = 0;
        Document doc;
        if (DEBUG)
        {
            verifyEmit(scope, emitType, null);
            preTraceEmit("InsertDocExpr", scope, emitType, null);
        }

        try
        {
            doc = null;

            // Without a source, no document is created, but the expression still counts as
            // executed.
            if (m_exprSrc != null)
            {
                doc = m_root.createDocument();
                // The document's input handler becomes the source's default handler. Everything
                // the source emits between eventsBegin and eventsEnd is therefore written into the
                // new document.
                try
                {
                    // Start inserting the result into the document:
                    m_exprSrc.registerDefaultDocHandler(doc.getInputDocHandler());
                    doc.eventsBegin();
                    // SCP_ALLVALUES makes the source emit its whole sequence in one call.
                    m_exprSrc.emit(
                        SCP_ALLVALUES,
                        emitType);
                
                    // A schema-validating source must end its own document before eventsEnd marks
                    // the stored document complete.
                    if (m_exprSrc instanceof com.pelrivan.xqsys.xqep.SchemaValidateExpr) {
                    	((com.pelrivan.xqsys.xqep.SchemaValidateExpr)m_exprSrc).bxEndDocument();
                    }
                
                    // Doc finished, let's inform the doc of that:
                    doc.eventsEnd();
                
                    // Indexing runs after eventsEnd, so it reads the finished document back as one
                    // string and inserts it under the document's id. close sits in a finally so
                    // the index is closed even when insertion throws.
                    FullTextIndex fti =
                        doc.getRoot().getFullTextIndex();
                    if (fti != null)
                    {
                        fti.open(false);
                        try
                        {
                            // the whole document is read into a string for indexing
                            String fileStr = doc.readXmlString();
                            fti.insert(doc.getDocumentId(), fileStr);
                        }
                        finally
                        {
                            fti.close();
                        }
                    }
                }
                finally
                {
                    // The document is closed whether the source emit and indexing succeed or
                    // throw.
                    doc.close();
                }

            }
        } catch (Exception ex)
        {
            // Any failure in creation, emission or indexing becomes one assertion failure carrying
            // the underlying message.
            FailUtil.assertFailure("InsertDocExpr:  INSERT failed - "
                             + ex.getMessage());
        }
        // Set after every attempt, so emit works at most once until reset or initialize.
        m_fEOF = true;

        if (DEBUG)
        {
            postTraceEmit("InsertDocExpr", rc);
        }

        return rc;
    }

    public void initialize() throws XDBException
    {
        if (m_exprSrc != null)
        {
            m_exprSrc.initialize();
        }
        m_fEOF = false;
    }

    public XDMValue getValue(
        byte scope,
        int typeId,
        XDMValue reuse)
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

        XDMValue retval = m_xdm.getValue(m_nvFlag, 0);
        m_nvFlag = 2;

        return retval;
    }

    //***************************************************
    // Additional method(s)  for XQExprVisitor:
    /////////////////////
    public void saveToFile(BufferedWriter out, int indentCnt) throws IOException
    {
        QryPlanUtil.writeExpr(
            out,
            "InsertDocExpr on " + m_dbname + ":" + m_rname,
            "",
            indentCnt);

        writeBase(out, indentCnt);

        if (m_exprSrc != null)
        {
            // The source is printed by toString and then dumped recursively, so it must implement
            // XQExprQryPlan or the cast fails.
            bwWrite(
                out, 
                "SourceExpr: " + m_exprSrc.toString(), 
                indentCnt + 1,
                true);
            ((XQExprQryPlan) m_exprSrc).saveToFile(out, indentCnt + 1);
        }

    }

    public boolean accept(XQExprVisitor v, Stack ancestors, Object context)
    {
        boolean bTerminate = false;
        int iDepth = 0;

        if (ancestors != null)
        {
            ancestors.push(this);
        }

        bTerminate = v.visitExpr(this, ancestors, context);
        if (bTerminate)
        {
            return true;
        }

        // Unlike DeleteDocExpr, the source subtree is walked after this node, and a stop from
        // inside it returns at once.
        if (m_exprSrc != null)
        {
            if (m_exprSrc.accept(v, ancestors, context))
            {
                return true;
            }
        }

        if (ancestors != null)
        {
            ancestors.pop();
        }

        return false;
    }

    //***************************************************
    Database m_db = null;
    /**
     * Used only in error messages and the plan dump label; m_root holds the resolved target.
     */
    String m_dbname = null;

    Root m_root = null;
    String m_rname = null;

    XQExpr m_exprSrc;
    boolean m_fEOF;

    CollectionResolver m_cr = null;



}
