package com.pelrivan.xqsys.xqep.dml;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.serverapi.CollectionResolver;
import com.pelrivan.goxmldb.serverapi.Document;
import com.pelrivan.goxmldb.serverapi.DocumentId;
import com.pelrivan.goxmldb.serverapi.FullTextIndex;
import com.pelrivan.goxmldb.serverapi.Permissions;
import com.pelrivan.goxmldb.serverapi.RootView;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.xml.schema.XmlBaseType;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.util.QName;
import com.pelrivan.sys.xml.xdm.GlobalDocId;
import com.pelrivan.sys.xml.xdm.StringValue;
import com.pelrivan.sys.xml.xdm.XDMValue;
import com.pelrivan.sys.xml.xdm.XDMValueImpl;
import com.pelrivan.xqsys.codebuilder.CodeBuilder;
import com.pelrivan.xqsys.xqep.QryPlanUtil;
import com.pelrivan.xqsys.xqep.SchemaValidateExpr;
import com.pelrivan.xqsys.xqep.XExpr;
import com.pelrivan.xqsys.xqep.XExprUtil;
import com.pelrivan.xqsys.xqep.XQExpr;
import com.pelrivan.xqsys.xqep.XQExprQryPlan;
import com.pelrivan.xqsys.xqep.XQExprVisitor;
import com.pelrivan.xqsys.xqep.XVarExpr;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Stack;

/**
 * Replaces one stored document with the events of the source expression. The target is the string
 * document id produced by m_xve. It runs once per reset.
 */
public class ReplaceDocExpr extends XExpr implements XQExpr, XQExprQryPlan {
    XQExpr      m_exprSrc;     // expression for the replacement document
    XVarExpr    m_xve;         // expression for the doc ID 
    
    CollectionResolver m_cr = null;
    CodeBuilder        m_cb = null;

    GlobalDocId m_globDocId = new GlobalDocId();
    DocumentId  m_docId     = new DocumentId();
    
    SchemaValidateExpr m_sve = null;
    /**
     * The schema validator is looked up on the first emit only; reset does not repeat the lookup.
     */
    private boolean m_sveInitialized = false;
    
    
    boolean     m_fEOF;
    
    //------------------------------------------------------------
    // A new ReplaceDocExpr
    //------------------------------------------------------------
    public ReplaceDocExpr() {}
    
    //------------------------------------------------------------
    // Set Source Expression(XExpr)
    //------------------------------------------------------------
    public void setSrcExpr(XQExpr expSrc) {
        m_exprSrc = expSrc;
    }

    public void setCB(CodeBuilder cb) {
        m_cb = cb;
    }

    //------------------------------------------------------------
    // Set doc id expression (XVarExpr only!)
    //------------------------------------------------------------
    public void setVarExpr(XVarExpr xve) {
        m_xve = xve;
    }

    //------------------------------------------------------------
    // Set Collection Resolver
    //------------------------------------------------------------
    public void setCR(CollectionResolver cr) {
        m_cr = cr;
    }

    //------------------------------------------------------
    // reset for re-execution
    //------------------------------------------------------
    public void reset() {
        if (m_exprSrc != null)
            m_exprSrc.reset();
        if (m_xve != null)
            m_xve.reset();        
        // Clearing m_fEOF lets the next emit perform the replacement again.
        m_fEOF = false;                 
    }
            
    //------------------------------------------------------------
    // emit
    //------------------------------------------------------------
    public int emit(byte scope, int emitType) throws XDBException {
        int rc = 0;

        if (DEBUG) {
            verifyEmit(scope, emitType, null);
            preTraceEmit("ReplaceDocExpr", scope, emitType, null);
        }
        
        // base case, we have had an emit before
        if (m_fEOF == true) {
            if (DEBUG)    
                postTraceEmit("ReplaceDocExpr", 1);            
            // Every call after the replacement reports end until reset.
            return XQRC_ENDREACHED;
        }

        //--------------------------------------
        // sanity check
        //--------------------------------------
        if (m_xve == null)
            throw new RuntimeException("ReplaceDocExpr: missing variable expression.");
        
        //---------------------------------------------------
        // get the doc id from the xpath expression
        //---------------------------------------------------
        RootView rv = null;
        try {
            XDMValue v = m_xve.getValue(SCP_CURRENT_DOCID, XmlBaseType.BT_STRING, null); // typeid 38
            
            // todo: make this a real error!
            if (!(v instanceof StringValue))
                FailUtil.assertFailure("ReplaceDocExpr:  Bad doc id value.");
            StringValue sv = (StringValue)v;
            
            // split the S.V into two parts
            m_globDocId.fromFlexString(sv.getFSB());
            
            // locate the collection
            String qualifiedRootName = m_globDocId.getCollectionName();
            // The collection part is a qualified name. Its prefix and base name go to getRoot
            // separately, while the permission request uses the whole string.
            String dbName = QName.getPrefix(qualifiedRootName);
            String rootName = QName.getBaseName(qualifiedRootName);
            
            // locate the document
            m_docId.setFromString(m_globDocId.getDocumentId());
            
            // Runs before the root is opened and before any document is touched. An exception here
            // is handled by the catch below.
            m_cr.requestPermission(Permissions.ROOT, qualifiedRootName, Permissions.DOCUMENT, Permissions.UPDATE);
            rv = (RootView)m_cr.getRoot(dbName, rootName);

            // init the SchemaValidateExpr once
            if (!m_sveInitialized) {
                m_sve = m_cb.getSchemaValidateExpr(qualifiedRootName, m_exprSrc);
                if (m_sve != null) {
                    // The validator replaces the source. It is initialized here because
                    // initialize() already ran on the original source before this emit.
                    setSrcExpr(m_sve);
                    m_exprSrc.initialize();
                }
                m_sveInitialized = true;
            }
        } catch (Exception ex) {
            // Any failure in locating the root or the validator is reported through FailUtil.assertFailure(String) with
            // the exception message.
            FailUtil.assertFailure("ReplaceDocExpr:  unable to obtain Root. "
                    + ex.getMessage());
        }
        
        //---------------------------------------------------
        // hook in the document, and put the input in it
        // (this replaces the document)
        //---------------------------------------------------
        if (m_exprSrc != null) {
            Document doc = null;
            try {
                // get the document to be replaced
                doc = rv.getDocument(m_docId, (byte)3, true);

                // get new input handler
                m_exprSrc.registerDefaultDocHandler(doc.getInputDocHandler());
                
                // let the source send its events right into the document
                doc.eventsBegin();
                // The document's input handler must be registered before eventsBegin, and all
                // source events must fall between eventsBegin and eventsEnd.
                m_exprSrc.emit(SCP_ALLVALUES, emitType);
                doc.eventsEnd();

                // update fulltext indices
                FullTextIndex fti = doc.getRoot().getFullTextIndex();
                // The full-text entry is rebuilt from the whole rewritten document, read back as
                // an XML string after eventsEnd.
                if (fti != null) {
                    String docContents;
                    fti.open(false);
                    try {
                        docContents = doc.readXmlString();
                        fti.update(doc.getDocumentId(), docContents);
                    } finally {
                        fti.close();
                    }
                }
            } catch (Exception ex) {
                //todo: throw a real exception
                FailUtil.assertFailure("ReplaceDocExpr:  replace failed. "
                        + ex.getMessage());
            } finally {
                // The document is closed whether or not the steps above succeeded.
                if (doc != null) {
                    try {
                        doc.close();
                    } catch (Exception ex) {
                        FailUtil.assertFailure("ReplaceDocExpr:  replace failed. "
                                + ex.getMessage());
                    }
                }
            }

            if (DEBUG)    
                postTraceEmit("ReplaceDocExpr", rc);
        
            // this should be pretty much the only way out
            m_fEOF = true;
            // rc is never changed from 0, so a successful replacement returns 0 once and later
            // calls return 1.
            return rc;
            
        }

        //---------------------------------------------------
        // missing source expr: totally bogus
        //---------------------------------------------------
        throw new RuntimeException("ReplaceDocExpr: missing source expression.");        
    }

    //------------------------------------------------------------
    // initialize
    //------------------------------------------------------------
    public void initialize() throws XDBException {
        // m_sve is initialized in emit instead, since it is only created there.
        if (m_exprSrc != null)
            m_exprSrc.initialize();
        if (m_xve != null)
            m_xve.initialize();
    }

    
    //------------------------------------------------------------
    // register a doc handler
    //------------------------------------------------------------
    public void registerDefaultDocHandler(BXDocHandler doc) {
        // The handler is only stored. The source receives the document's input handler in emit
        // instead.
        super.registerDocHandler(doc);
    }
    
    //------------------------------------------------------
    // get value
    //------------------------------------------------------
    public XDMValue getValue(byte scope, int typeId, XDMValue reuse) throws XDBException {
        if (scope == SCP_ALLVALUES)
            FailUtil.assertFailure();
        if (m_fEOF)
            return null;

        // setup so the holdOut(XDMValue) works ..we'll be reusing it
        if (m_xdm == null)
            m_xdm = new XDMValueImpl();

        // first, we must fill up the XDM structure 
        int rc = XExprUtil.emitIntoXDM(this, scope, m_xdm);
    
        if (rc != XQRC_OK)
            return null;

        // now, grab the value we're after
        XDMValue v = m_xdm.getValue(m_nvFlag, 0);
        m_nvFlag = 2;
        return v;
    }
    
    //------------------------------------------------------
    // saveToFile
    //------------------------------------------------------
    public void saveToFile(BufferedWriter out, int plevel)  throws IOException {
        QryPlanUtil.writeExpr(out, "ReplaceDocExpr", "", plevel);

        // write our class
        writeBase(out, plevel);      

        // write the source expression
        bwWrite(out, "Source Expr:", plevel, true);
        // The section headers are written even when an expression is null.
        if (m_exprSrc != null)
            ((XQExprQryPlan)m_exprSrc).saveToFile(out, plevel+1);

        // write the doc id expr
        bwWrite(out, "DocId VarExpr:", plevel, true);
        if (m_xve != null)
            m_xve.saveToFile(out, plevel+1);
    }

    //------------------------------------------------------
    // accept
    //------------------------------------------------------
    public boolean accept(XQExprVisitor xqv, Stack stack, Object aux) {
        if (stack != null)
            stack.push(this);

        // Only the source expression is visited, not the doc-id expression. Returning true leaves
        // this expression on the stack.
        try {
            //------------------------------------------------
            // let visitor peek at this BE element
            //------------------------------------------------
            if (xqv.visitExpr(this, stack, aux))  // true if we should stop!
                return true;
    
            //------------------------------------------------
            // visit our 'source expression'
            //------------------------------------------------
            if (m_exprSrc != null)
                if (m_exprSrc.accept(xqv, stack, aux))
                    return true;
    
        } catch (Exception e) {}

        if (stack != null)
          stack.pop();

        return false;
    }
}
