/*
 * Streams the documents of a database root whose index entries fall inside a key range of a named
 * index, feeding each document to the registered doc handler. getRoot turns the two string
 * arguments, database name then root name, into a Root through the CollectionResolver given to
 * setCR, and initialize uses that root to obtain the database session. The first emission after
 * setRangeKey or reset opens the index and cursor and applies the range, and each emission
 * advances the cursor by one document. An EndReachedException from the cursor moves the expression
 * to its EOF state, after which emit reports end reached until reset.
 */
package com.pelrivan.xqsys.xqep;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.serverapi.CollectionResolver;
import com.pelrivan.goxmldb.serverapi.DBSession;
import com.pelrivan.goxmldb.serverapi.DocumentId;
import com.pelrivan.goxmldb.serverapi.Index;
import com.pelrivan.goxmldb.serverapi.IndexCursor;
import com.pelrivan.goxmldb.serverapi.Root;
import com.pelrivan.sys.util.CompileException;
import com.pelrivan.sys.util.EndReachedException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.Key;
import com.pelrivan.sys.xml.schema.XmlBaseType;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.xdm.StringValue;
import com.pelrivan.sys.xml.xdm.XDMValue;
import com.pelrivan.sys.xml.xdm.XDMValueImpl;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Stack;

public class XIndexedRngRootExpr extends XFunctionExpr implements XQExpr, XQExprQryPlan
{
	/*
	 * Read a range of documents in root inorder
	 *
	 */
	
	private DBSession m_dbses=null;
	
	private long m_docIterationCount = 0;
	private String m_rootName;
	private CollectionResolver m_cr;
	private static final int NEXTDOC = 1;
	private static final int NEXTNODE = 2;
	private static final int EOF = 3;
	private static final int m_millisPerDoc = 10;
	
	Root m_root;
	private int m_state = NEXTDOC;
	private boolean m_fPopulateBitmap = true;
	private int m_totalDocs = 0;
	private int m_totalMillis = 0;
	private int m_reportModulus = 0;
	
	private String m_stKey;
	/**
	 * No method changes these flags, so both ends of the range are inclusive.
	 */
	private boolean m_fstInclude = true;
	private String m_endKey;
	private boolean m_fendInclude = true;
	private Index m_idx = null;
	private String m_IndexName;
	
	Key m_ikSt = null;
	Key m_ikEnd = null;
	IndexCursor m_icrs;
	/**
	 * Set by setRangeKey and reset so that the next emission re-applies the range to the cursor
	 * before reading.
	 */
	boolean m_fNewRangeSet = false;

	public XIndexedRngRootExpr()
	{
		m_name = "Root";
		/** specify arguments with their type; both arguments are strings
		 *
		 * Arguments order must be maintained (first arg should be passed first ..
		 *
		 */

		super.addArgInfo("DBName", XmlBaseType.BT_STRING,ARG_REQUIRED);
		super.addArgInfo("RootName", XmlBaseType.BT_STRING,ARG_REQUIRED);

	}
	
	// set index name
	public void setIndexName(String indexName)
	{
		m_IndexName= indexName;
	}
	        public void reset()
        {
		// Rewinds to NEXTDOC and zeroes the document counter; the root, index and cursor are kept,
		// and the flag makes the cursor's range be set again.
		m_state = NEXTDOC;
		m_docIterationCount = 0;
		m_fNewRangeSet = true;
   
        }
	
	public void registerDefaultDocHandler (BXDocHandler aDocHandler)
	{
		m_docHandler = aDocHandler;
	}

        /*
        ** set range 
        */
        public void setRangeKey(String st, String end)
        {
                m_stKey = st;
                m_endKey=end;
                m_fNewRangeSet = true;
        }
	private void setActiveRange() throws Exception
	{
		// The index is looked up by m_IndexName once and then reused, while the keys are rebuilt
		// from the current strings on every call.
		if ( m_idx == null ) 
		{
			m_idx = m_root.getIndex(m_IndexName);
		}
				      
		m_ikSt = m_idx.createKey(m_stKey);
		m_ikEnd= m_idx.createKey(m_endKey);
		try
		{
			if (m_icrs == null)
			{
				m_icrs = m_idx.createCursor();		// Create the cursor
			}
		}
		catch(Exception exc)
		{
			// If the cursor cannot be created, the range is not applied and the method returns
			// without an error.
			return;
		}

		m_icrs.setRange(m_ikSt, m_fstInclude, m_ikEnd, m_fendInclude);
	}
		
	public int emit (byte scope, int emitType) throws XDBException
	{
		if (DEBUG)
		{
			verifyEmit (scope, emitType, null);
			preTraceEmit ("XIndexedRngRootExpr", scope, emitType, null);
		}
		
		int nResults = 0;
		
		// Once EOF is reached, every call returns XQRC_ENDREACHED until reset.
		if (m_state == EOF)
		{
			if (DEBUG)
			{
				postTraceEmit ("XExprListExpr", 1);
			}
			
			return XQRC_ENDREACHED;
		}
		
		if ( scope == SCP_NEXT_VALUE )
		{
		
			try
			{
				nResults = emitNextDocumentNodeSet();
				if (nResults != XQRC_OK)
				{
					return nResults;
				}
			} catch (EndReachedException ere)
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
				postTraceEmit ("XIndexedRngRootExpr", nResults);
			}
			return nResults;

		}else
		{
			try
			{
				// Emits documents one after another until emitNextDocumentNodeSet returns
				// something other than XQRC_OK; reaching the end of the cursor instead yields 0.
				for (;;)
				{
					nResults = 0;
					
					nResults = emitNextDocumentNodeSet();
					
					if (nResults != XQRC_OK)
					{
						return nResults;
					}
				}
			} catch (EndReachedException ere)
			{
				m_state = EOF;
				
				if (DEBUG)
				{
					postTraceEmit ("XExprListExpr", 0);
				}
				
				return 0;
			}
		}
	}
	
	public void initialize() throws XDBException
	{
		try
		{
			// getRoot resolves the root only when none is set yet, so an already resolved root is
			// reused.
			m_root = getRoot();
			// prepare the query plan for execute
			prepare(m_root);
		} catch (Exception e)
		{
			// Any failure while resolving the root or its session is reported through FailUtil.assertFailure(String)
			// with a "Database Error" prefix.
			FailUtil.assertFailure ("Database Error: " + e.getMessage());
		
		}
	}
	public void setCR(CollectionResolver cr)
	{
		m_cr=cr;
	}
        public void prepare(Root rt) throws Exception 
	{
		m_root = rt;
		m_dbses = m_root.getDatabase().getDBSession();
	}
	public  int emitNextDocumentNodeSet  () throws EndReachedException
	{

		int docNum = 0;
		try
		{
			if (m_fNewRangeSet)
			{
			   setActiveRange();
			   m_fNewRangeSet = false;
			}
			// An EndReachedException from the cursor is rethrown so that emit can record EOF; any
			// other failure in opening or advancing ends the stream right here.
			m_icrs.nextDocumentId();
			DocumentId currentDocId = m_icrs.getCurrentDocumentId((byte) 1);
			docNum = currentDocId.getDocumentNum();
		} catch(EndReachedException ere)
		{
			throw ere;
		} catch(Exception exc)
		{
			m_state = EOF;
			return XQRC_ENDREACHED;
		}
		if (m_docHandler != null)
		{
			try
			{
				DocumentId docId = new DocumentId ( m_root, docNum);
				// The document is loaded by its number within the root and fed to the doc handler;
				// with no handler, the cursor still advances but nothing is emitted.
				docId.getDocument( m_dbses, (byte) 1 ).emit(m_docHandler);
			}catch(Exception exc)
			{
				FailUtil.assertFailure(exc.getMessage());
			}
		}
		try
		{
			/* 
			 * Commit transaction after processing every 100 documents 
			 */
			if ((m_docIterationCount % 100L) == 0L)
			{
				try
				{
					m_dbses.commitTransaction();
					m_dbses.beginTransaction();
				}catch(IOException ioe)
				{
					FailUtil.internalAssert(false);
				}
			}
			m_docIterationCount++;
		}catch (Exception ex)
		{
			m_state = EOF;
			return XQRC_ENDREACHED;
		}
		return 0;
	}

	public XDMValue getValue (byte scope, int typeId, XDMValue reuse)
		throws XDBException
	{
		if (scope == SCP_ALLVALUES)
			FailUtil.assertFailure();
		
		reuse = null;
		
		if (m_xdm == null)
			m_xdm = new XDMValueImpl ();
		
		if (XExprUtil.emitIntoXDM(this, scope, m_xdm) != XQRC_OK)
			return null;
		
		reuse = m_xdm.getValue(m_nvFlag, 0);

		m_nvFlag = 2;
				
		return reuse;
	}
	
	public void saveToFile (BufferedWriter bw, int depth) throws IOException
	{
		QryPlanUtil.writeExpr(bw, "XIndexedRngRootExpr", m_rootName, depth);
		
		bwWrite (bw, "BMETree:", depth, true);
		
		// Write out base attributes...
		
		writeBase (bw,depth);
	}
	
	public boolean accept (XQExprVisitor aVisitor, Stack aStack,
			               Object aContext)
	{
		if (aVisitor.visitExpr (this, aStack, aContext) == true)
			return true;
		
		return acceptArgs (aVisitor, aStack, aContext);
	}


	  /**
         * Return a 'Root' instance.
         *
         */
        public Root getRoot() throws CompileException
        {
                StringValue xsvDBName = null;
                StringValue xsvRootName = null;

                if (m_root == null)
                {
                        try
                        {
                                super.initializeArgs();
                        }catch (Exception ex)
                        {
                                throw new RuntimeException ("IndexedRngRootExpr Error");
                        }
                        try
                        {
                                // Argument order follows the addArgInfo calls in the constructor:
                                // index 0 is the database name and index 1 the root name, and each
                                // is reset and read once as a string.
                                XQExpr dbNameExpr = (XQExpr)this.m_vecArgExprs.elementAt(0);
                                dbNameExpr.reset();
                                xsvDBName = (StringValue)dbNameExpr.getValue(SCP_NEXT_VALUE,
                                                                      XmlBaseType.BT_STRING,
                                                                      null);
                                XQExpr rootNameExpr = (XQExpr)this.m_vecArgExprs.elementAt(1);
                                rootNameExpr.reset();
                                xsvRootName = (StringValue)rootNameExpr.getValue(SCP_NEXT_VALUE,
                                                                      XmlBaseType.BT_STRING,
                                                                      null);
                        }catch (Exception ex)
                        {
                                FailUtil.assertFailure(ex.getMessage());
                        }

                        String rootName = xsvRootName.toString();
                        String dbName = xsvDBName.toString();
                        try
                        {
                                // Requires setCR to have been called; a resolver failure is
                                // reported as a CompileException carrying its message.
                                m_root = m_cr.getRoot(dbName, rootName);
                        }catch(Exception exc)
                        {
                                throw new CompileException (exc.getMessage()); 
                        }
                }
                return m_root;
	}
	
	
}
