/*
 * Streams the documents of one database root into a document handler. The documents come either
 * from a bitmap evaluator's result or from walking a cursor over an ordered index. Setup goes
 * through setTreeEvaluator or setOrderedIndexKey, then setCR and getRoot, then initialize. In
 * cursor mode initialize finds the index whose XPath matches the sort key and opens a cursor on
 * it; in evaluator mode it resolves the root and hands it to the evaluator. emit drives
 * emitNextDocumentNodeSet, which writes the current document, commits periodically and then
 * advances; reset rewinds, and getValue gathers emitted output into an XDM value.
 */
package com.pelrivan.xqsys.xqep;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.serverapi.CollectionResolver;
import com.pelrivan.goxmldb.serverapi.DBSession;
import com.pelrivan.goxmldb.serverapi.DocumentId;
import com.pelrivan.goxmldb.serverapi.Index;
import com.pelrivan.goxmldb.serverapi.IndexCursor;
import com.pelrivan.goxmldb.serverapi.IndexView;
import com.pelrivan.goxmldb.serverapi.Root;
import com.pelrivan.goxmldb.serverapi.RootView;
import com.pelrivan.sys.util.CompileException;
import com.pelrivan.sys.util.EndReachedException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.xml.schema.XmlBaseType;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.util.QName;
import com.pelrivan.sys.xml.xdm.StringValue;
import com.pelrivan.sys.xml.xdm.XDMValue;
import com.pelrivan.sys.xml.xdm.XDMValueImpl;
import com.pelrivan.xqsys.optimizer.BMENode;
import com.pelrivan.xqsys.optimizer.BMTreeEvaluator;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

/**
 * Support class for Root(dbName,rootName) XFunctionExpr.
 * 
*/

public class XIndexedRootExpr extends XFunctionExpr implements XQExpr, XQExprQryPlan
    {
    /**
     * Cleared when advancing the cursor or evaluator hits the end, after which
     * emitNextDocumentNodeSet throws EndReachedException on its next call; reset and initialize
     * set it back to true.
     */
    private boolean m_bEmit = true;
    private BMTreeEvaluator m_bmTreeEvaluator = null;
    private DBSession m_dbses = null;
    /**
     * Counts emitNextDocumentNodeSet passes since the last reset, and this count is what decides
     * when the session commits and restarts its transaction.
     */
    private long m_docIterationCount = 0;            // Used for performance measures
    String m_rootName;
    CollectionResolver m_cr;
    Root m_root;
    /**
     * Holds NEXTDOC until emit sees the end and then EOF, which makes later emit calls return
     * XQRC_ENDREACHED at once; only reset restores NEXTDOC.
     */
    private int m_state = NEXTDOC;

    /**
     * True until the bitmap evaluator has run once. Cursor-mode initialize clears it, and reset
     * never sets it again, so the bitmap is evaluated at most once per instance.
     */
    private boolean m_fPopulateBitmap = true;
    
    /**
     * Row count of the evaluated bitmap tree, filled in together with the two fields below on the
     * first evaluator-mode pass.
     */
    private int m_totalDocs = 0;
    private int m_totalMillis = 0;
    private int m_reportModulus = 0;
    private static final int NEXTDOC = 1;
    private static final int NEXTNODE = 2;
    private static final int EOF = 3;
    /**
     * Conditions collected through addBMECond; it stays null until the first one is added, so
     * getBMEVector can return null.
     */
    Vector  m_vecBMERoots = null;
    /**
     * XPath text that setIndex compares, ignoring case, against each index definition of the root.
     */
    String m_SortIndexKey;
    String m_SortIndexName;
    /**
     * Cursor over m_idx, used only when no tree evaluator is set; between calls its position names
     * the next document to emit.
     */
    IndexCursor m_icrs = null;
    Index m_idx = null;
    private static final int m_millisPerDoc = 10;            // Used for performance measures
    DocumentId m_curDocID;
    
    //constructor for Root, with static args
    public XIndexedRootExpr ()
        {
        m_name = "Root";
        
        // Both arguments are declared as required strings, but getRoot reads only the first one
        // and splits it into database and root names.
        super.addArgInfo ("DBName", XmlBaseType.BT_STRING, ARG_REQUIRED);
        super.addArgInfo ("RootName", XmlBaseType.BT_STRING, ARG_REQUIRED);
        }
    
    public void setOrderedIndexKey (String key)
    	{
    	m_SortIndexKey = key; 	
    	}

    public String getOrderedIndexKey ()
    	{
    	return m_SortIndexKey; 	
    	}

    
    public void addBMECond (BMENode bme)
    	{
    	if (m_vecBMERoots == null)
    		m_vecBMERoots = new Vector(); 
    	
    	m_vecBMERoots.addElement(bme); 	
    	}
    
    public void reset ()
        {
        // XXX must implement - call children.
        // NEEDSWORK
        // NEXTDOC???
        m_state = NEXTDOC;
        m_bEmit = true;
        m_docIterationCount = 0;
        // Rewinds so that emit can run again: the evaluator goes back to its first row, or without
        // one the cursor goes back to its first key, and any failure here is swallowed. The bitmap
        // itself is not evaluated again.
        if (m_bmTreeEvaluator != null) {
        	try {
        		m_bmTreeEvaluator.first();
        	}
        	catch (Exception e) {
        		//XXX log this
        	}
        }
        else
        	try {
        		m_icrs.firstKey();
        	}
        	catch (Exception e) {
        		//XXX log this
        	}
        }

    public void registerDefaultDocHandler (BXDocHandler docHandler)
        {
        this.m_docHandler = docHandler; // No super!
        // NEEDSWORK prolog ??? Maybe should be done in super...
        }

    public void setTreeEvaluator (BMTreeEvaluator bme)
        {
        this.m_bmTreeEvaluator = bme;
        }
    
    public Vector getBMEVector() {
    	return m_vecBMERoots;
    	}
    
    /**
     * At scope 1 each call emits one document and returns 0. At any other scope all remaining
     * documents are emitted in one call. Once EOF is reached every call returns 1 until reset.
     */
    public int emit (byte scope, int emitType) throws XDBException
        {
        int retval = 0;
        if (DEBUG)
            {
            verifyEmit (scope, emitType, null);
            preTraceEmit ("XIndexedRootExpr", scope, emitType, null);
            }
        // After EOF every call reports end-reached without touching the cursor or evaluator.
        if (m_state == EOF)
            {
            if (DEBUG)
                {
                postTraceEmit ("XExprListExpr", 1);
                }
            return XQRC_ENDREACHED;
            }

        // if state is currently "START_DOC", and we are being asked only for
        // "NEXTDOC", then we should just be sure we are done at the end
        // of this call
        // XXX must add check for errors or visitors ANYWHERE (like prolog)
        if (scope == SCP_NEXT_VALUE)
            {
            // Emits exactly one document. The end shows up only when a call finds m_bEmit already
            // cleared, so with three documents it is the fourth single-document call that returns
            // XQRC_ENDREACHED.
            try
                {
                emitNextDocumentNodeSet ();
                }
            catch (EndReachedException e)
                {
                m_state = EOF;
                if (DEBUG)
                    {
                    postTraceEmit ("XExprListExpr", 1);
                    }
                return XQRC_ENDREACHED;
                }

            if (DEBUG)
                {
                postTraceEmit ("XIndexedRootExpr", retval);
                }
            return retval;
            }

        // XXX should redo so no exceptoins 
        try
            {
            // Any other scope drains every remaining document in one call and ends normally with 0
            // once EndReachedException breaks the loop.
            while (true)
                {
                emitNextDocumentNodeSet ();
                }
            }
        catch (EndReachedException e)
            {
            m_state = EOF;
            if (DEBUG)
                {
                postTraceEmit ("XExprListExpr", 0);
                }
            return 0;
            }
        }

    public void initialize () throws XDBException
    {
    // Cursor mode applies only when no evaluator was set and no index has been chosen yet; m_root
    // must already be resolved, because setIndex and prepare read it.
    if ((m_bmTreeEvaluator == null) && (m_idx == null)) {
    	try {
    		setIndex ();
    		m_icrs = m_idx.createCursor();
    		// The cursor is placed on the first key, which is the document that
    		// emitNextDocumentNodeSet writes first.
    		m_icrs.firstKey();
        	prepare (m_root);
        	} 	
        catch (Exception e) {
    		throw new RuntimeException(e.getMessage());
    		}
    	// Keeps emitNextDocumentNodeSet from trying to evaluate a bitmap in cursor mode.
    	m_fPopulateBitmap = false;
    	}
    else {
    	try {
	        // Evaluator mode resolves the root from the first argument and gives it to the
	        // evaluator before the bitmap is evaluated on the first emit.
	        m_root = getRoot();
	        m_bmTreeEvaluator.setRoot(m_root);
	    	prepare (m_root);
    	} 	
    	catch (Exception e) {
    		FailUtil.assertFailure ("Database Error: "
    	            + e.getMessage ());
    		}
    	}
    m_bEmit = true;
    }

    public void setCR (CollectionResolver cr)
        {
        m_cr = cr;
        }
    
    public void prepare (Root root) throws Exception
        {
        m_root = root;
        // The session is later used both to fetch each document and to commit and restart
        // transactions while emitting.
        m_dbses = m_root.getDatabase().getDBSession();
        }

    // XXX HERE NEEDSWORK
    public void emitNextDocumentNodeSet () throws XDBException, EndReachedException
        {
        if (!m_bEmit)
            {
            throw new EndReachedException ("No more documents.");
            }

        // The first evaluator-mode call evaluates the bitmap, moves to its first row and records
        // size figures; for 2500 rows this gives 25000 total millis at 10 per document and a
        // report modulus of 25.
        if (m_fPopulateBitmap) {
            m_bmTreeEvaluator.evaluate(null);
            m_fPopulateBitmap = false;
            m_bmTreeEvaluator.first();
            m_totalDocs = m_bmTreeEvaluator.getBMETree().getRowCount();
            m_totalMillis = m_totalDocs * m_millisPerDoc;
            m_reportModulus = m_totalDocs / 100;
        }
            
        // The document at the current position is written before the position advances; with no
        // handler registered nothing is written, but the position still moves.
        if (m_docHandler != null)
            {
            try
            	{
            	int docNumber;
            	// Both sources yield a document number within m_root, which becomes a DocumentId
            	// that is read through the session and emitted into the handler.
            	if (m_bmTreeEvaluator == null)
            		docNumber = nextDocNum();
            	else
            		docNumber = m_bmTreeEvaluator.getDocumentNumber();
            	
                DocumentId did = new DocumentId (m_root, docNumber);
                did.getDocument (m_dbses, (byte) 1).emit (m_docHandler);
            	}
            catch (Exception e)
                {
            	String msg = e.getMessage();
                throw new RuntimeException (msg);
                }
            }
        try
        	{
        	// Commit and restart the transaction every 100 documents
        	if ( (m_docIterationCount % 100) == 0)
        		{
        		// The counter is tested before it is incremented, so the commit and restart happen
        		// on the 1st, 101st, 201st pass and so on, including the first pass after a reset.
        		// An IOException from either step trips an internal assert.
        		try
        			{
        			m_dbses.commitTransaction();
        			m_dbses.beginTransaction();
        			} catch (IOException e)
        				{
        				FailUtil.internalAssert (false);
        				}    		    		    		
        		}
        	m_docIterationCount++;
        	
        	// Moving past the last document raises EndReachedException, which here only clears
        	// m_bEmit; the end is reported on the following call.
        	if (m_bmTreeEvaluator == null)
        		m_icrs.nextDocumentId();
        	else
        		 m_bmTreeEvaluator.next();
        	}
        catch (EndReachedException e)
        	{
        	m_bEmit = false;
        	}
        catch (Exception e)
        	{
            // Any other failure is rethrown unchecked, carrying only its message.
            throw new RuntimeException (e.getMessage());
        	}

        }

    public XDMValue getValue (byte scope, int typeId, XDMValue reuse)
            throws XDBException
        {
        // Gathering all values at once is rejected with an assertion failure.
        if (scope == SCP_ALLVALUES)
            {
            FailUtil.assertFailure ();
            }
        XDMValue xdmVal = null;
        if (m_xdm == null)
            m_xdm = new XDMValueImpl ();
        // Runs emit with this scope into the reusable m_xdm; any return other than XQRC_OK,
        // end-reached included, yields null.
        int nRet = XExprUtil.emitIntoXDM (this, scope, m_xdm);
        if (nRet != XQRC_OK)
            return null;
        xdmVal = m_xdm.getValue (m_nvFlag, 0);
        m_nvFlag = 2;
        return xdmVal;
        }

    public void saveToFile (BufferedWriter bw, int iIndentLevel) throws IOException
        {
        QryPlanUtil
                .writeExpr (bw, "XindexedRootExpr", m_rootName, iIndentLevel);
        super.bwWrite (bw, "BMETree:", iIndentLevel, true);
        if (m_bmTreeEvaluator != null)
        	{
        	String bmtMsg = m_bmTreeEvaluator.getBMETree().toString();
        	// The tree text is written at indent 1 whatever level came in, and writeBase below
        	// then also uses 1.
        	iIndentLevel = 1;
            super.bwWrite (bw, bmtMsg, iIndentLevel, true);
        	}
        super.writeBase (bw, iIndentLevel);
        }

    public boolean accept (XQExprVisitor visitor, Stack stack, Object param)
        {
        // A true visitor result stops the walk before the arguments are visited.
        if (visitor.visitExpr (this, stack, param))
            {
            return true;
            }
        return acceptArgs (visitor, stack, param);
        }

    public Root getRoot () throws CompileException, XDBException
        {
        StringValue qualifiedNameValue = null;

        // The root is resolved once and cached, so later calls return the same Root.
        if (m_root == null)
            {
            super.initializeArgs ();
            try
                {
                // Just need the first param.
                XQExpr argExpr = (XQExpr) (m_vecArgExprs.elementAt (0));
                // The argument is reset so that its first value is read, and that value is taken
                // as a string.
                argExpr.reset ();
                qualifiedNameValue = (StringValue) argExpr.getValue (SCP_NEXT_VALUE,
                        XmlBaseType.BT_STRING, null);
                }
            catch (Exception e)
                {
                FailUtil.assertFailure (e.getMessage ());
                }

            // NEEDSWORK if qualifiedNameValue EOF
            String qualifiedRootName = qualifiedNameValue.toString();
            // The prefix of the qualified name is used as the database name and its base name as
            // the root name; resolver failures are rethrown as CompileException.
            String dbName = QName.getPrefix (qualifiedRootName);
            String rootName = QName.getBaseName (qualifiedRootName);

            // XXX wrap rootresolver exceptions with the cr
            try
                {
                m_root = m_cr.getRoot (dbName, rootName);
                }
            catch (Exception e)
                {
                throw new CompileException (e.getMessage ());
                }
            }
        return m_root;
        }

	
	public BMENode getBMETree ()
		{
		if (m_bmTreeEvaluator == null)
			return null;
		
		return m_bmTreeEvaluator.getBMETree();
		}
	
	private int nextDocNum () {

		int nodeNum = 0;
		int nodeExp = 0;

		try	{
			// Reads the cursor's current document without moving the cursor and caches its id in
			// m_curDocID.
			m_curDocID = m_icrs.getCurrentDocumentId((byte) 1);
			return m_curDocID.getDocumentNum();
			}
        catch (Exception e)
            {
            throw new RuntimeException (e.getMessage());
            }
		}

	public Vector getIndexes () {	
	
		// m_root must be a RootView; the returned views are the root's index definitions.
		return ((RootView)m_root).getIndexViews();
	}
	
	public Vector getIndexNames (Vector indexes) {
		
		return m_bmTreeEvaluator.getIndexNames(m_bmTreeEvaluator.getBMETree(), indexes);		
	}

	public Index getIndex () {
		
		return m_idx;
	}
	
	private void setIndex () throws Exception	{	
		
			IndexView iv;
			//gets a Vector w/ the databases index definitions
			Vector indexes = ((RootView)m_root).getIndexViews();
				
			// Linear scan in which the first definition whose XPath equals the sort key, ignoring
			// case, wins; if none matches, m_idx and m_SortIndexName are left unchanged.
			for(int i = 0; i < indexes.size(); i++)	{
	
				//get an index definition, so we can get the key value
				iv = (IndexView)indexes.elementAt(i);
	
				//now we can compare the indexKey to the one defined in the predicate
				if(iv.getIndexImpl().getXPath().equalsIgnoreCase(m_SortIndexKey))	{
					m_SortIndexName = iv.getName();
					m_idx = m_root.getIndex(m_SortIndexName);
					break;
				}
			}
	}
	
    }
