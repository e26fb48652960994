/*
 * Validates each document pulled from a source expression against a schema compiled into an NFA,
 * passing every event on to the downstream document handler. compileXQ or compileDTD parses the
 * schema text into a parse tree, SchemaBuilder turns it into an NFA, and its start state is kept;
 * setSchemaState can supply that state instead. emit registers this object as the source's
 * document handler and pulls one item, so the source drives the bx callbacks. Each structural
 * callback moves the NFA and throws a RuntimeException on an invalid transition before forwarding.
 * Text of typed elements is collected in pooled SchemaTypeInfo records on a stack and converted
 * when the element closes.
 */
package com.pelrivan.xqsys.xqep;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.util.Trace;
import com.pelrivan.sys.xml.schema.CMNode;
import com.pelrivan.sys.xml.schema.XmlBaseType;
import com.pelrivan.sys.xml.schema.dtd.DTDParser;
import com.pelrivan.sys.xml.schema.xq.ParseException;
import com.pelrivan.sys.xml.schema.xq.XQSchemaParser;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.xdm.DocumentInfo;
import com.pelrivan.sys.xml.xdm.StringValue;
import com.pelrivan.sys.xml.xdm.XDMSimpleValue;
import com.pelrivan.sys.xml.xdm.XDMValue;
import com.pelrivan.sys.xml.xdm.XDMValueImpl;
import com.pelrivan.xqsys.codebuilder.SchemaBuilder;
import com.pelrivan.xqsys.xqep.schema.AttrState;
import com.pelrivan.xqsys.xqep.schema.NFAEngine;
import com.pelrivan.xqsys.xqep.schema.ObjectPool;
import com.pelrivan.xqsys.xqep.schema.ObjectPoolFactory;
import com.pelrivan.xqsys.xqep.schema.SchemaState;
import com.pelrivan.xqsys.xqep.schema.StElementState;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Stack;

/**
 * XQExprSrcType used to schema validate a sequence of documents.
 */
public class SchemaValidateExpr extends XExpr implements XQExpr, XQExprQryPlan, // QEP query plan printer.
                                                                                       BXDocHandler, // XDM document handler
                                                                                       ObjectPoolFactory // Pooling services
{
    /**
     * Transition symbol kinds for NFAEngine.move; in this class only start element, end element
     * and attribute are passed.
     */
    public static final int TS_START_ELEMENT  = 1;
    public static final int TS_END_ELEMENT    = 2;
    public static final int TS_ATTR           = 3;
    public static final int TS_TEXT           = 4;
    public static final int TS_SIMPLE_VALUE   = 5;
    public static final int TS_COMMENT        = 6;
    public static final int TS_PI             = 7;
    /**
     * Prefix of the messages of the RuntimeExceptions thrown from the validation callbacks.
     */
    private static final String SCHEMA_ERROR = "Schema Validation Error: ";

    XQExpr            m_expSrc;                        // input expr
    private boolean   m_fRet;
    /**
     * Set once the source returns anything but XQRC_OK; after that emit returns XQRC_ENDREACHED
     * without pulling and getValue returns null, until reset clears it.
     */
    private boolean   m_fEOF  = false;

    private String    m_schema;                        // Schema to perform validation against
    XQSchemaParser    m_xqsParser;                     // temporary.
    DTDParser         m_dtdParser;                     // temporary. 
    /**
     * Filled by submitXQQuery, submitDTDQuery or setParseTree, and read by SchemaBuilder.buildNFA.
     */
    private CMNode    m_ptRoot = null;                 // Parse Tree root Constructor

    SchemaBuilder     m_sb     = new SchemaBuilder();  // CODEBUILDER
    NFAEngine         m_nfaEng = new NFAEngine();      // NFA engine using schema state & symbol indices
    /**
     * Result of buildNFA; the same object is cast to SchemaState and used as the start state.
     */
    Object            m_nfa;                           // NFA
    SchemaState       m_ssStart;                       // Start state of the NFA
    /**
     * Stack of SchemaTypeInfo records, created on the first typed element; its top is the
     * innermost typed element still open.
     */
    Stack            m_stkTypedStates = null;          // For processing Simple Types
    /**
     * Depth of the current element: 0 at document start, raised before the NFA move in
     * bxStartElement and lowered after forwarding in bxEndElement, so a root element is at level
     * 1.
     */
    int               m_ElementNestLevel = 0;
    boolean           m_fMapTypes = true;

    /**
     * Holds SchemaTypeInfo records; the pool is reset at each document end so records are reused
     * across documents.
     */
    private ObjectPool m_stiPool;                      // Allocation pool for SchemaTypeInfo objects.

    /**
     * One wrapper reused for every type conversion, both for attribute values and for accumulated
     * element text.
     */
    private StringValue m_sv = null;               // String Value used for type conversion
    /**
     * Lets bxStartElement start the NFA itself when the source emits an element without a
     * start-document event.
     */
    private boolean     m_fStartDocEncountered = false;
    private DocumentInfo m_di;

    public SchemaValidateExpr() {
        super();
        // The pool asks this object, as its factory, for new SchemaTypeInfo instances through
        // allocateObject.
        m_stiPool = new ObjectPool(10);
        m_stiPool.setFactory(this);
    }

    public void setSchema(String schema) {
        m_schema = schema;
    }

    public String getSchema() {                        // Return the schema text
        return m_schema;
    }

    public void setSchemaState(SchemaState ssStart) {
        // Skips compiling; bxStartDocument starts the NFA from this state.
        m_ssStart = ssStart; // for Sub-Plans
    }

    public void setSrcExpr(XQExpr srcExpr) {
        m_expSrc = srcExpr;
    }

    public void setDocHandler(BXDocHandler docHandler) {
        m_docHandler = docHandler;
    }

    //-------------------
    // XQExprSrcType implements ...
    public void reset() {
        if (null != m_expSrc)
            m_expSrc.reset();
        m_fEOF = false;
        // Drops active NFA states so the next document starts clean.
        m_nfaEng.clear();
        if (m_stkTypedStates != null)
            m_stkTypedStates.clear();
        // The next element that arrives without a start-document event will again initialize the
        // NFA.
        m_fStartDocEncountered = false;
    }

    @Override
    public int emit(byte scope, int emitType)
            throws XDBException {
        int retval = 0;
        boolean fEmitNode = false;
        XDMValue xdm = null;

        // Registered on every call so the source's events for this item reach the validation
        // callbacks.
        m_expSrc.registerDefaultDocHandler(this);
        if (DEBUG) {
            verifyEmit(scope, emitType, null);
            preTraceEmit ("SchemaValidateExpr", scope, emitType, null);
        }

        if (m_fEOF) {
            if (DEBUG) postTraceEmit ("SchemaValidateExpr", 1);
            return XQRC_ENDREACHED;
        }

        // Only one item is pulled per call, whatever emitType is. Validation happens in the bx
        // callbacks that run during this emit.
        retval = m_expSrc.emit(scope, ST_SAME);
        // Any non-OK code, errors included, marks the end and is passed back unchanged.
        if (retval != XQRC_OK) {
            m_fEOF = true;
            return retval;
        }

        if (DEBUG) postTraceEmit ("SchemaValidateExpr", retval);
        return retval;
    }

    public void initialize ()
           throws XDBException {
        if (m_expSrc != null)
            m_expSrc.initialize();
    }

    @Override
    public void registerDefaultDocHandler(BXDocHandler docHandler) {
        super.registerDocHandler (docHandler);
    }

    public XDMValue getValue(byte scope, int typeId, XDMValue reuse)
            throws XDBException {
    
        // A whole-sequence scope is not supported here and triggers an assertion failure.
        if (scope == SCP_ALLVALUES)
            FailUtil.assertFailure();
        if (m_fEOF)
            return null;

        // Emit the sequence into the cached XDM value and return its current value.
        if (m_xdm == null)
            m_xdm = new XDMValueImpl();

        // Drives this object's emit into the cached value; a non-OK code means the sequence is
        // used up.
        int result = XExprUtil.emitIntoXDM(this, scope, m_xdm);
        if(result != XQRC_OK) { // total consumption of this XDM dm.
            return null;
        }
        reuse = m_xdm.getValue(m_nvFlag, 0);
        m_nvFlag = 2;
        return reuse;
    }

    //-------------------
    // XQExprQryPlan implements ...
    public void saveToFile(BufferedWriter msgf, int level) throws IOException {
        QryPlanUtil.writeExpr(msgf, "SchemaValidateExpr", "", level);
        writeBase(msgf, level);
        bwWrite(msgf, "=== Root NFA ===", level, true);
        // The root NFA is dumped from the start state one level deeper than the headings.
        m_nfaEng.dumpNFA(msgf, level+1, m_ssStart);
        bwWrite(msgf, "=== Global Reference Lookup table ===", level, true);
        int i = 0;
        // Global element NFAs are read by index until getGlobalState returns null; with two
        // globals, indexes 0 and 1 are dumped and the loop stops at 2.
        for ( ; ; ) {
            SchemaState ss = m_sb.getGlobalState(i);      // Return the i'th global Element NFA
            if (ss == null)
                break;
            bwWrite(msgf, "--- Global Name:" + m_sb.getGlobalName(i), level, true);
            m_nfaEng.dumpNFA(msgf, level+1, ss);
            i += 1;
        }
        // Save the LeftExpr of the Binary Expression
        if (m_expSrc != null) {
            // The source's own plan is nested one level deeper, after its name.
            bwWrite(msgf, "LeftExpr: " + m_expSrc.toString(), level, true);
            ((XQExprQryPlan)m_expSrc).saveToFile(msgf, level+1);
        }
    }

    @Override
    public boolean accept (XQExprVisitor visitor, Stack stPath, Object ctx) {
        // Depth-first search: returns true as soon as the visitor accepts this node or anything in
        // the source subtree, leaving this node on stPath; exceptions end the search as not
        // accepted, and then the node is popped and false returned.
        boolean retval;
        boolean fVisited = false;

        if (stPath != null) 
            stPath.push(this);

        try {
            retval = visitor.visitExpr (this, stPath, ctx);
            if (retval)
                return true;

            // return true if the src expression accepts the visitor.
            if (m_expSrc != null) {
                retval = m_expSrc.accept(visitor, stPath, ctx);
                if (retval)
                    return true;
            }
        }
        catch (Exception xe) {
            // Ignore
        }

        if (stPath != null) stPath.pop();
        return false;
    }

    //-------------------
    // Implements BXDocHandler ...
    @Override
    public void bxStartDocument(DocumentInfo documentInfo) {
        // Initialize the NFA Engine with the start state
        m_ElementNestLevel = 0;
        Trace.trace("SchemaValidateExpr.bxStartDocument ()");
        // Clearing first drops states left from an earlier document; the closure of the start
        // state then becomes the active set through updateNFA.
        m_nfaEng.clear();
        m_nfaEng.closure(m_ssStart);
        m_nfaEng.updateNFA();
        m_fStartDocEncountered = true;
        if (m_docHandler != null)
            m_docHandler.bxStartDocument(documentInfo);
    }

    @Override
    public void bxEndDocument() {
        Trace.trace("SchemaValidateExpr.bxEndDocument ()");
        // A document conforms only if the NFA ends in an accepting state, so a missing required
        // element fails here rather than at an element event.
        if (!m_nfaEng.inAcceptingState())
            throw new RuntimeException (SCHEMA_ERROR + "Document does not conform to schema");

        // Clearing before forwarding and resetting the pool prepares the engine and records for
        // the next document.
        m_nfaEng.clear();
        if (m_docHandler != null)
            m_docHandler.bxEndDocument();
        // Reset poolable objects
        if (null != m_stiPool) m_stiPool.reset();
    }

    @Override
    public void bxStartElement(String qName, int nsInfo, int typeId, int flags) {
        String pfx = null;
        String localName = qName;

        if(!m_fStartDocEncountered) {
            // One DocumentInfo is created and reused for every synthesized start.
            if (m_di == null) m_di = new DocumentInfo();
            bxStartDocument(m_di);
        }

        m_ElementNestLevel += 1;
        Trace.trace("SchemaValidateExpr.bxStartElement (" + qName);
        // The prefix is always null, so the full qName is matched as the local name.
        m_nfaEng.move(TS_START_ELEMENT, pfx, localName);
        m_nfaEng.closure();
        // The check follows move and closure, so the new element must be reachable from the
        // current states.
        if (m_nfaEng.invalidTransition())
            throw new RuntimeException (SCHEMA_ERROR + "Encountered unexpected StartElement<" + qName + ">");

        StElementState ses;
        // A typed state means the element holds a simple value: a pooled record stores its state
        // and depth, e.g. a typed root element gets level 1, and text at that depth is then
        // collected.
        if ((ses = m_nfaEng.getTypedState()) != null) {
            SchemaTypeInfo sti = (SchemaTypeInfo)m_stiPool.getValue();
            sti.clearData();
            sti.m_ses = ses;
            sti.m_nextLevel = m_ElementNestLevel;
            if(m_stkTypedStates == null)
                m_stkTypedStates = new Stack<Object>();
            m_stkTypedStates.push(sti);
        }

        // Forwarded only after validation, so downstream never sees an element that failed the
        // NFA.
        if (m_docHandler != null)
            m_docHandler.bxStartElement(qName, nsInfo, typeId, flags);
    }

    @Override
    public void bxEndElement(String qName) {
        Trace.trace("SchemaValidateExpr.bxEndElement (" + qName + ")");
        m_nfaEng.move(TS_END_ELEMENT, null, qName);
        m_nfaEng.closure();
        if (m_nfaEng.invalidTransition())
            throw new RuntimeException (SCHEMA_ERROR + "Encountered unexpected EndElement<" + qName + ">");

        // Only the end element at the typed element's own depth converts its text; a nested
        // element ending at a deeper level leaves the record in place.
        if (m_stkTypedStates != null && m_stkTypedStates.size() > 0) {
            SchemaTypeInfo sti = (SchemaTypeInfo)m_stkTypedStates.peek();
            if (sti.m_nextLevel == m_ElementNestLevel) {
                // The converted value is emitted before the end element is forwarded, so
                // downstream gets it inside the element.
                emitSimpleValue(sti);
                m_stkTypedStates.pop();
            }
        }

        if (m_docHandler != null)
            m_docHandler.bxEndElement(qName);
        // Lowered last so the depth comparison above uses the closing element's own level.
        m_ElementNestLevel -= 1;
    }

    @Override
    public void bxAttribute(String qName, int nsInfo, XDMValue xdm, FlexStringBuffer rawValue) {
        String pfx = null;
        String localName = qName;

        Trace.trace("SchemaValidateExpr.bxAttribute (" + qName);
        // The NFA moves on a generic attribute symbol; the name itself is checked afterwards by
        // isValidAttr.
        m_nfaEng.move(TS_ATTR, null, null);
        m_nfaEng.closure();
        if (m_nfaEng.invalidTransition())
            throw new RuntimeException (SCHEMA_ERROR + "Encountered unexpected Attribute[" + qName + "]");

        if (!m_nfaEng.isValidAttr(pfx, localName))
            throw new RuntimeException (SCHEMA_ERROR + "Encountered undefined Attribute[" + qName + "]");

        // For a typed attribute the raw text is converted to the schema type and replaces the
        // incoming value; otherwise that value is forwarded as received.
        AttrState as = m_nfaEng.getTypedAttr(null, qName);
        if (null != as) {
            Trace.trace("Emitting typed attribute.");
            if (m_sv == null)
                m_sv = new StringValue(rawValue);
            else
                m_sv.setData(rawValue);
            xdm = XmlBaseType.convert(m_sv, as.getType(), null);
        }

        if (m_docHandler != null)
            m_docHandler.bxAttribute(qName, nsInfo, xdm, rawValue);
    }

    @Override
    public void bxText(FlexStringBuffer text) {
        boolean fPassthru = true;

        Trace.trace("SchemaValidateExpr.bxText (...)");
        // Text directly inside a typed element is collected; text inside its child elements is
        // not, because their depth differs.
        if (m_stkTypedStates != null && m_stkTypedStates.size() > 0) {
            SchemaTypeInfo sti = (SchemaTypeInfo)m_stkTypedStates.peek();
            if (sti.m_nextLevel == m_ElementNestLevel) {
                sti.appendData(text);
            }
        }

        if (m_stkTypedStates != null
                && m_stkTypedStates.size() > 0
                && ((SchemaTypeInfo)m_stkTypedStates.peek()).m_nextLevel == m_ElementNestLevel) {
            // Collected text is withheld from downstream, since the converted value is emitted at
            // the end element instead.
            fPassthru = false;
        }

        if (fPassthru && m_docHandler != null)
            m_docHandler.bxText(text);
    }

    @Override
    public void bxSimpleValue(XDMSimpleValue xdm) {
        // Simple values, comments and processing instructions are forwarded without moving the
        // NFA, so they never affect validity.
        if (m_docHandler != null)
            m_docHandler.bxSimpleValue(xdm);
    }

    @Override
    public void bxComment(FlexStringBuffer text) {
        if (m_docHandler != null)
            m_docHandler.bxComment(text);
    }

    @Override
    public void bxProcessingInstruction(String target, String data) {
        if (m_docHandler != null)
            m_docHandler.bxProcessingInstruction(target, data);
    }

    //-------------------
    // Class implements ...
    public void compileXQ() {                      // Schema is in XQ format
        compileXQ(true);
    }

    public void compileXQ(boolean toParse) {      // Schema is in XQ format
        // The builder and the previous parse tree are cleared before a new parse.
        if (m_sb != null) m_sb.clear();
        if (m_sb != null) m_sb.clearPTree(m_ptRoot);

        if (toParse) {
            try {
                submitXQQuery(m_schema);
            }
            catch (Exception e) {
                // Any parse failure is rethrown as a RuntimeException carrying only the message.
                throw new RuntimeException("SchemaValidateExpr parse Error: " + e.getMessage());
            }            
        }

        // The NFA is rebuilt after each parse. Calls that skip parsing reuse a built NFA and its state array.
        if (toParse || m_nfa == null) {
            m_nfa = m_sb.buildNFA(m_ptRoot);
            m_nfaEng.initSEArray(m_sb.getStateID());     // Initialize the NFA Engine SEArray
        }
        // The start state is taken from the current NFA on every call, whether rebuilt or not.
        m_ssStart = (SchemaState)m_nfa;
    }

    public void compileDTD() {                     // Schema is in DTD format
        // Unlike compileXQ(false), this always parses and rebuilds the NFA and its state array.
        if (m_sb != null) m_sb.clear();
        try {
            submitDTDQuery(m_schema);
        }
        catch (Exception e) {
            throw new RuntimeException("SchemaValidateExpr parse Error: " + e.getMessage());
        }
        m_nfa = m_sb.buildNFA(m_ptRoot);
        m_ssStart = (SchemaState)m_nfa;
        m_nfaEng.initSEArray(m_sb.getStateID());     // Initialize the NFA Engine SEArray
    }

    private void submitXQQuery(String xpath) throws ParseException {
        try {
            m_xqsParser = new XQSchemaParser(xpath);
        } catch (Exception e) {
            e.printStackTrace();
            // A failing parser constructor is printed and rethrown with its cause; otherwise the
            // root node comes from the parser.
            throw new RuntimeException(e.getMessage(), e);
        }
        m_ptRoot = m_xqsParser.getRootNode();
    }

    private void submitDTDQuery(String dtd) throws com.pelrivan.sys.xml.schema.dtd.ParseException {
        try {
            m_dtdParser = new DTDParser(dtd);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage(), e);
        }
        m_ptRoot = m_dtdParser.getRootNode();
    }

    /**
     * Sets the parse tree of the schema.
     * 
     * @param ptRoot Root of the parse tree.
     */
    public void setParseTree(CMNode ptRoot) {
        m_ptRoot = ptRoot;
    }

    /**
     * Pooled record for one open typed element: its schema state, its nesting depth, and the text
     * collected for it.
     */
    class SchemaTypeInfo {
        public SchemaTypeInfo(StElementState ses, int level) { 
            m_ses = ses; 
            m_nextLevel = level; 
        }
        public StElementState m_ses;
        public int    m_nextLevel;
        public void clearData() {
            // Needed because a pooled record still holds the text of its previous use.
            m_fsb.clear();
        }
        public void appendData(FlexStringBuffer text) {
            m_fsb.append(text.toCharArray(), 0, text.length());
        }
        FlexStringBuffer m_fsb = new FlexStringBuffer();
    }

    @Override
    public Object allocateObject() {
        // Called by the pool; the state and depth are filled in by bxStartElement.
        return new SchemaTypeInfo(null, 0);
    }

    private void emitSimpleValue(SchemaTypeInfo sti) {
        Trace.trace("Performing type conversion on accumulated text String: " + sti.m_fsb.toString());
        if (m_sv == null)
            m_sv = new StringValue(sti.m_fsb);
        else
            m_sv.setData(sti.m_fsb);
        // The collected text is converted to the element's schema type even when no handler is
        // set; only the emit depends on the handler.
        XDMSimpleValue xdm = (XDMSimpleValue)XmlBaseType.convert(m_sv, sti.m_ses.getType(), null);
        if (m_docHandler != null)
            xdm.emitAll(1, (byte) 0, m_docHandler);
    }
}
