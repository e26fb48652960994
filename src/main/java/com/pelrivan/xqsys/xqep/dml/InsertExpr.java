package com.pelrivan.xqsys.xqep.dml;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.util.NameSpaceRegistry;
import com.pelrivan.sys.xml.xdm.DocumentInfo;
import com.pelrivan.sys.xml.xdm.XDMSimpleValue;
import com.pelrivan.sys.xml.xdm.XDMValue;
import com.pelrivan.sys.xml.xdm.XDMValueImpl;
import com.pelrivan.xqsys.pathfinder.PathFinder;
import com.pelrivan.xqsys.xqep.QryPlanUtil;
import com.pelrivan.xqsys.xqep.XExpr;
import com.pelrivan.xqsys.xqep.XExprUtil;
import com.pelrivan.xqsys.xqep.XQExpr;
import com.pelrivan.xqsys.xqep.XQExprQryPlan;
import com.pelrivan.xqsys.xqep.XQExprVisitor;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

/**
 * Query-plan node for an insert that also filters document events. Events pass through to the
 * registered handler. The insert content is emitted into the same stream at the place chosen by
 * m_flavor, relative to each node the target path matches.
 */
public class InsertExpr extends XExpr implements XQExpr, XQExprQryPlan, BXDocHandler {
// input ops and variants
    private static final int IEF_INIT = 0;       // uninitialized
    public  static final int IEF_BEFORE = 10;    // insert content before target source nodes
    public  static final int IEF_AFTER  = 20;    // insert content after target source nodes
    /**
     * IEF_INTO takes the same branch as IEF_INTO_ASFIRST in checkBoundaryCases, so its content
     * lands as the first child of the target.
     */
    public  static final int IEF_INTO   = 30;    // insert content into target source nodes
    public  static final int IEF_INTO_ASFIRST = 40;    // insert content into target source nodes, as first child
    public  static final int IEF_INTO_ASLAST  = 50;    // insert content into target source nodes, as last child
    public  static final int IEF_INTO_POSITION = 60;
    
    private static boolean DEBUG = true;

    /**
     * While true, every event is appended to m_sb, and the buffer is printed to standard output at
     * each document end.
     */
    private static boolean DEBUG_EMIT = true;
    private static boolean DEBUG_TRACE = false;
    
    private String      m_loc  = null;     // the xpath locator string
    private Vector      m_vSteps = null;   // the xpath local in vector form
    private PathFinder  m_pf = new PathFinder();
    private StringBuffer m_sb = new StringBuffer();
    
    //--------------------------------------------
    // input based info
    //--------------------------------------------
    private int           m_flavor = 0;             // default to an un-initialized (via type) Insert    

    XQExpr      m_expSrc;             // source expression (expression w/ the desired results)
    XQExpr      m_expInsertContent;   // content to insert
    
    private boolean m_fEOF = false;   // start out (and return to) state of "not at end"
    /**
     * Set after every element start. Cleared by the next child event or by the end tag. While set,
     * the element just opened has no child yet, which is where first-child content goes.
     */
    private boolean m_bNoContentYet = false;
    
    NameSpaceRegistry m_nsr;
    
    //------------------------------------------------------
    // very high level constructor
    //------------------------------------------------------
    public InsertExpr(int type) {
        m_flavor = type;
    }
    
    //------------------------------------------------------
    // constructor
    //------------------------------------------------------
    public InsertExpr() {}
    
    //------------------------------------------------------
    // set namespace
    //------------------------------------------------------
    public void setNSR(NameSpaceRegistry nsr) {
        m_nsr = nsr;
        m_pf.setNSR(nsr);
    }

    //------------------------------------------------------
    // set type
    //------------------------------------------------------
    public void setType(int type) {
        m_flavor = type;
    }
    
    //------------------------------------------------------
    // set the target (where) path
    //------------------------------------------------------
    public void setTargetPath(String wherepath) {
        m_loc = wherepath;
        // The path text is kept in m_loc so saveToFile can print it as written.
        Vector v = m_pf.makeStepVector(m_loc);
        setStepVector(v);
    }
    
    //------------------------------------------------------
    // set the target (where) path (vector)
    //------------------------------------------------------
    public void setStepVector(Vector vSteps) {
        // Leaves m_loc unchanged. saveToFile rebuilds the path from these steps only when m_loc is
        // null.
        m_vSteps = vSteps;
        m_pf.setStepVector(m_vSteps);
    }
    
    public StringBuffer getStringBuffer() {
        return m_sb;
    }
    
    //------------------------------------------------------
    // set the source expression
    //------------------------------------------------------
    public void setSrcExpr(XQExpr expSrc) {
        m_expSrc = expSrc;
    }

    //------------------------------------------------------
    // set the new content expression
    //------------------------------------------------------
    public void setNewExpr(XQExpr expIns) {
        m_expInsertContent = expIns;
    }
        
    //------------------------------------------------------
    // reset for re-execution
    //------------------------------------------------------
    public void reset() {
        if (m_expSrc != null)
            m_expSrc.reset();

        if (m_expInsertContent != null)
            m_expInsertContent.reset();

        // Resetting the children lets the next emit drain the source again.
        m_fEOF = false;
    }
    
    //------------------------------------------------------
    // emit
    //------------------------------------------------------
    public int emit(byte scope, int emitType) throws XDBException {
        int rc;
        if (DEBUG_TRACE) {
            verifyEmit(scope, emitType, null);
            preTraceEmit("InsertExpr", scope, emitType, null);
        }
        // Once the source has been drained, every later call reports end (1) until reset.
        if (m_fEOF) {
            if (DEBUG_TRACE)
                postTraceEmit("InsertExpr", 1);
            return XQRC_ENDREACHED;
        }


        // we have to look at all the source results!
        while (true) {
            // see if we have another node from the parent
            // otherwise EOF (of parent) is also EOF of us
            rc = m_expSrc.emit(SCP_NEXT_VALUE, ST_SAME);
            // Drains the source. Each 0 is a consumed result, and the first 1 reports a single
            // result (0) for the whole run. Example: the source gives 0, 0, 1, so this returns 0
            // and the next call returns 1.
            if (rc == XQRC_ENDREACHED) {
                m_fEOF = true;
                return 0;
            }
            // Any other code also ends the loop and is returned unchanged, with end marked.
            if (rc != XQRC_OK)   break;
        }
    
        // end of input
        m_fEOF = true;
        if (DEBUG_TRACE)
            postTraceEmit("InsertExpr", rc);
        return rc;
    }
    
    //------------------------------------------------------
    // initialize for use
    //------------------------------------------------------
    public void initialize()  throws XDBException {

        if (m_expSrc != null) {
            m_expSrc.initialize();
        }

        if (m_expInsertContent != null) {
            m_expInsertContent.initialize();
        }

    }

    //------------------------------------------------------
    // register a doc handler 
    //------------------------------------------------------
    public void registerDefaultDocHandler(BXDocHandler doc) {
        // The insert content gets the downstream handler directly, so its events bypass this
        // filter. The content expression must be set before this is called.
        super.registerDocHandler(doc);  // save this docHandler for ourselves
        if (m_expInsertContent != null) // passing down the line...
            m_expInsertContent.registerDefaultDocHandler(m_docHandler);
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
    
        // A nonzero emit code yields null. m_xdm is created once and reused across calls.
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
        QryPlanUtil.writeExpr(out, "InsertExpr", "", plevel);

        // write our class
        writeBase(out, plevel);
        
        // write our source expression
        if (m_expSrc != null) {
            bwWrite(out, "SourceExpr: " + m_expSrc.toString(), plevel, true);
            ((XQExprQryPlan)m_expSrc).saveToFile(out, plevel+1);
        }

        //==========================================
        // write our target (where) expression
        //==========================================
        if (m_loc == null) {
            bwWrite(out, "InsertLocation: ", plevel, false);
            // This branch needs m_vSteps to be non-null, because only setStepVector was used.
            for (int x = 0; x < m_vSteps.size(); x++)  {
                String step = PathFinder.getQName(m_vSteps,x);
                bwWrite(out, "/" + step, plevel, false); // don't use bwsb here, may be too long        
            }
            bwWrite(out, "", plevel, true);
        } else {
            bwWrite(out, "InsertLocation: " + m_loc, plevel, true);
        }

        // write our new content expression
        if (m_expInsertContent != null) {
            bwWrite(out, "InsContentExpr: " + m_expInsertContent.toString(), plevel, true);
            ((XQExprQryPlan)m_expInsertContent).saveToFile(out, plevel+1);
        }
    }

    //------------------------------------------------------
    // accept
    //------------------------------------------------------
    public boolean accept(XQExprVisitor xqv, Stack stack, Object aux) {
        if (stack != null) {
            stack.push(this);
        }

        // Returning true, here or below, leaves this expression on the stack. It is popped only
        // when the walk continues. The source expression is visited, then the insert content.
        try {
            //------------------------------------------------
            // let visitor peek at this BE element
            //------------------------------------------------
            if (xqv.visitExpr(this, stack, aux)) {  // true if we should stop!
                return true;
            }
    
            //------------------------------------------------
            // visit our 'source expression'
            //------------------------------------------------
            if (m_expSrc != null)
                if (m_expSrc.accept(xqv, stack, aux))
                    return true;

            if (m_expInsertContent != null)
                if (m_expInsertContent.accept(xqv, stack, aux))
                    return true;
    
        } catch (Exception e) {}

        if (stack != null) {
            stack.pop();
        }
        return false;
    }

    //----------------------------------
    // doc handler methods
    //----------------------------------
    public void bxStartDocument(DocumentInfo di) {
        m_pf.bxStartDocument(di);
        if (DEBUG_EMIT) {
            // The trace buffer is cleared per document, so each printout covers one document.
            m_sb.setLength(0);
        }

        if (m_docHandler != null) m_docHandler.bxStartDocument(di);
    }

    public void bxEndDocument() {
        m_pf.bxEndDocument();
        if (DEBUG_EMIT)
            System.out.println(m_sb.toString());
        if (m_docHandler != null) m_docHandler.bxEndDocument();
    }

    /**
     * The pending check runs before m_pf sees this element, so isValid() still refers to the
     * element just opened. Its first-child content is emitted ahead of this child.
     */
    public void bxStartElement(String name, int nsInfo, int typeId, int flags) {
        // if we have no children, check now, before start of parent
        if (m_bNoContentYet) {
            checkBoundaryCases();
            m_bNoContentYet = false;
        }
        
        // The matcher is updated before the IEF_BEFORE test so that isValid() refers to this
        // element.
        m_pf.bxStartElement(name, nsInfo, typeId, flags);

        if (DEBUG_EMIT) {
            m_sb.append("start: " + " " + name);
            if (m_pf.isValid())
                m_sb.append("  <--- XPath Target");
            m_sb.append("\n");
        }
        
        //--------------------------------------------------------
        // is this our 'emit new content' condition?
        //--------------------------------------------------------
        if (m_flavor == IEF_BEFORE && m_pf.isValid()) {
            try {
                // Emitted before the start is forwarded, so the content precedes the target. The
                // reset makes the same content available for the next match.
                m_expInsertContent.emit(SCP_ALLVALUES, ST_SAME);
                m_expInsertContent.reset();                
            } catch(XDBException ex) {
                throw new RuntimeException(ex.getMessage());
            }
        }

        // our caller gets this over us
        if (m_docHandler != null) m_docHandler.bxStartElement(name, nsInfo, typeId, flags);

        // Attributes do not clear this flag, so first-child content follows the target's
        // attributes.
        m_bNoContentYet= true; // assume...
    }
    
    //------------------------------------------------------------------
    // check for boundary cases
    //------------------------------------------------------------------
    private void checkBoundaryCases () {
        // Called while m_pf still describes the element whose first child is pending. Handler
        // methods cannot throw XDBException, so failures are rethrown unchecked with the message
        // only.
        if (m_flavor == IEF_INTO && m_pf.isValid()) {
            try {
                m_expInsertContent.emit(SCP_ALLVALUES, ST_SAME);
            } catch(XDBException ex) {
                throw new RuntimeException(ex.getMessage());
            }
            m_expInsertContent.reset();
        } else if (m_flavor == IEF_INTO_ASFIRST && m_pf.isValid()) {
            try {
                m_expInsertContent.emit(SCP_ALLVALUES, ST_SAME);          
            } catch(XDBException ex) {
                throw new RuntimeException(ex.getMessage());
            }
            m_expInsertContent.reset();
        }
    }

    
    /**
     * For a target with no children, the pending check runs here, so INTO and ASFIRST content sits
     * just before the end tag.
     */
    public void bxEndElement(String name) {

        // if we have no children, check now, before end of parent
        if (m_bNoContentYet) {
            checkBoundaryCases();
            m_bNoContentYet = false;
        }
        
        // Runs before the end tag is forwarded and before m_pf leaves the element, so the content
        // becomes the target's last child.
        if (m_flavor == IEF_INTO_ASLAST && m_pf.isValid()) {
            try {
                m_expInsertContent.emit(SCP_ALLVALUES, ST_SAME);              
            } catch(XDBException ex) {
                throw new RuntimeException(ex.getMessage());
            }
            m_expInsertContent.reset();
        }

        if (DEBUG_EMIT) {
            m_sb.append("  end: " + " " + name + "\n");
        }
        if (m_docHandler != null)
            m_docHandler.bxEndElement(name);
        //--------------------------------------------------------
        // is this our 'emit new content' condition?
        //--------------------------------------------------------
        if (m_flavor == IEF_AFTER  && m_pf.isValid()) {
            // Runs after the end tag is forwarded, so the content follows the target as a sibling.
            // m_pf.bxEndElement comes last so isValid() still refers to the target here.
            try {
                m_expInsertContent.emit(SCP_ALLVALUES, ST_SAME);              
            } catch(XDBException ex) {
                throw new RuntimeException(ex.getMessage());
            }
            m_expInsertContent.reset();
        }

        m_pf.bxEndElement(name);
    }
    
    /**
     * Attributes neither trigger an insert nor flush pending first-child content.
     */
    public void bxAttribute(String name, int nsInfo, XDMValue typedValue, FlexStringBuffer rawValue) {
        m_pf.bxAttribute(name, nsInfo, typedValue, rawValue);
        
        if (DEBUG_EMIT) {
            m_sb.append(" attr: " + " " + name+"='" + rawValue.toString() + "'");
            if (m_pf.isValidAttribute())
                m_sb.append("  <--- XPath Target");
            m_sb.append("\n");
        }
        if (m_docHandler != null)
            m_docHandler.bxAttribute(name, nsInfo, typedValue, rawValue);
    }
    
    /**
     * Text, comment and processing-instruction events all flush pending first-child content before
     * they are forwarded.
     */
    public void bxText(FlexStringBuffer fsb) {

        // if we have no children, check now, before start of parent
        if (m_bNoContentYet) {
            checkBoundaryCases();
            m_bNoContentYet = false;
        }

        m_pf.bxText(fsb);
        if (DEBUG_EMIT) {
            m_sb.append(" text: " + " " + fsb.toString() + "\n");
        }
        if (m_docHandler != null)
            m_docHandler.bxText(fsb);
    }
    
    public void bxSimpleValue(XDMSimpleValue sv) {
        // if we have no children, check now, before start of parent
        if (m_bNoContentYet) {
            checkBoundaryCases();
            m_bNoContentYet = false;
        }

        m_pf.bxSimpleValue(sv);
        if (DEBUG_EMIT) {
            m_sb.append(" data: " + " " + sv.toString() + "\n");
        }
        if (m_docHandler != null)
            m_docHandler.bxSimpleValue(sv);
    }
    
    public void bxComment(FlexStringBuffer fsb) {

        // if we have no children, check now, before end of parent
        if (m_bNoContentYet) {
            checkBoundaryCases();
            m_bNoContentYet = false;
        }

        m_pf.bxComment(fsb);
        if (DEBUG_EMIT) {
            m_sb.append(" comm: " + " " + fsb.toString() + "\n");
        }
        if (m_docHandler != null)
            m_docHandler.bxComment(fsb);
    }
    
    public void bxProcessingInstruction(String target, String value) {

        // if we have no children, check now, before end of parent
        if (m_bNoContentYet) {
            checkBoundaryCases();
            m_bNoContentYet = false;
        }

        m_pf.bxProcessingInstruction(target, value);
        if (DEBUG_EMIT) {
            m_sb.append(" proc: " + " " + target + " -- " + value + "\n");
        }
        if (m_docHandler != null)
            m_docHandler.bxProcessingInstruction(target, value);
    }

}
