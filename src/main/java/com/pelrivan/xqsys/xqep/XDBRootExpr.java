/*
 * Streams the documents of a named database root to the document handler. initialize evaluates the
 * single required string argument and requests root read permission from the collection resolver.
 * It then splits the name with QName into prefix and base name, opens a cursor on that root, and
 * positions it with prepare. At next-value scope emit sends one document per call, and at any
 * other scope it sends all remaining ones; emitNextDocumentNodeSet commits and restarts the
 * session transaction every hundred documents. setCR must be called before initialize. The delete
 * and id methods act on the cursor's current document.
 */
package com.pelrivan.xqsys.xqep;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.serverapi.CollectionResolver;
import com.pelrivan.goxmldb.serverapi.DBSession;
import com.pelrivan.goxmldb.serverapi.DocumentId;
import com.pelrivan.goxmldb.serverapi.FullTextIndex;
import com.pelrivan.goxmldb.serverapi.Permissions;
import com.pelrivan.goxmldb.serverapi.Root;
import com.pelrivan.goxmldb.serverapi.RootCursor;
import com.pelrivan.sys.util.EmptyException;
import com.pelrivan.sys.util.EndReachedException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.NoCurrentException;
import com.pelrivan.sys.xml.schema.XmlBaseType;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.util.QName;
import com.pelrivan.sys.xml.xdm.StringValue;
import com.pelrivan.sys.xml.xdm.XDMValue;
import com.pelrivan.sys.xml.xdm.XDMValueImpl;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Stack;

public class XDBRootExpr extends XFunctionExpr implements XQUpdateableExpr, XQExprQryPlan  {

	private static final int NEXTDOC = 1;		
	private static final int NEXTNODE = 2;		
	private static final int EOF = 3;		

	public XDBRootExpr()
	{
		m_name = "Root";
		super.addArgInfo("QName <DBName:RootName>", XmlBaseType.BT_STRING, ARG_REQUIRED);
	}

	private RootCursor m_rootCursor = null;
	/**
	 * True while the cursor has a document to emit; false when first() finds the root empty or
	 * next() passes the end.
	 */
	private boolean m_bEmit = true;
	/**
	 * Lock mode passed to getCurrentDocument; setUpdatable switches it to 3.
	 */
	private byte m_lockType = 1;
	private DBSession m_dbses = null;
	/**
	 * Documents passed since the last reset; drives the commit interval.
	 */
	private long m_docIterationCount = 0;
	
	String m_rootName;
	CollectionResolver m_cr;
	Root m_root;
	
	/**
	 * Becomes EOF once the cursor is exhausted; reset and initialize set it back to NEXTDOC.
	 */
	private int m_state = NEXTDOC;
	
	XIndexedRootExpr m_indexedRootExpr = null;

	/**
	 * Rewinds the existing cursor, so prepare must already have run; an empty root makes the next
	 * emit end at once.
	 */
	public void reset()
	{
		m_state = NEXTDOC;
		m_docIterationCount = 0;
		try
		{
			m_rootCursor.first();
			m_bEmit = true;
		}
		catch (EmptyException e)
		{
			m_bEmit = false;
		}
	}

	public void registerDefaultDocHandler(BXDocHandler docHandler)
	{
		m_docHandler = docHandler;	
	}

	public int emit(byte scope, int emitType) throws XDBException {
		int nRet = 0;
		if (DEBUG) {
			verifyEmit(scope, emitType, null);
			preTraceEmit("XDBRootExpr", scope, emitType, null);
		}

		if (m_state == EOF) {
			if (DEBUG)
				postTraceEmit("XExprListExpr", 1);
			return XQRC_ENDREACHED;
		}

		//		Emit one document
		//--------------------------------------------------
		if (scope == SCP_NEXT_VALUE) {
			try {
				emitNextDocumentNodeSet();
			} catch (EndReachedException e) {
				m_state = EOF;
				if (DEBUG)
					postTraceEmit("XExprListExpr", 1);
				return XQRC_ENDREACHED;
			}
			
			if (DEBUG) {
				postTraceEmit("XDBRootExpr", nRet);
			}
			return nRet;
		}

		//		Emit ALL documents
		//--------------------------------------------------
		try {
			while (true)
				emitNextDocumentNodeSet();
		} catch (EndReachedException e) {
			m_state = EOF;
			if (DEBUG)
				postTraceEmit("XExprListExpr", 0);
		}
		return 0;		
	}
	
	public void initialize() throws XDBException
	{
		StringValue sv=null;
		m_state = NEXTDOC;
		super.initializeArgs();
 		try
		{
			XQExpr expArg = (XQExpr)m_vecArgExprs.elementAt(0);
			// Reset first so the argument yields its first value even after getDSNName or
			// getRootName has read it.
			expArg.reset();
			sv = (StringValue)expArg.getValue(SCP_NEXT_VALUE, XmlBaseType.BT_STRING, null);
		}
		catch(Exception e)
		{
			FailUtil.assertFailure(e.getMessage());
		}

    	String name = sv.toString();
    	m_cr.requestPermission(Permissions.ROOT, name, Permissions.ROOT, Permissions.READ);
    	
		// With a name of the form DBName:RootName, for example "db1:orders", the root is "orders"
		// and the collection "db1".
		String rootName = QName.getBaseName(name);
		String collectionName = QName.getPrefix(name);

    	Root root;
    	
		try {
			root = m_cr.getRoot(collectionName, rootName);
			RootCursor rootCursor = root.createRootCursor();
			prepare(rootName, rootCursor, root);
		} catch (Exception e) {
			FailUtil.assertFailure("Database Error: " + e.getMessage());    		
		}

	}
	
	public void setCR(CollectionResolver cr)
	{
		m_cr = cr;	
	}

	/**
	 * Keeps the root and cursor, and takes the database session that emitNextDocumentNodeSet
	 * commits on.
	 */
	public void prepare(String rootName, RootCursor rootCursor, Root root) throws Exception {
		m_rootName = rootName;
		m_root = root;
		m_rootCursor = rootCursor;
		m_dbses = root.getDatabase().getDBSession();

		try
		{
			m_rootCursor.first();
			m_bEmit = true;
		} catch (EmptyException e) {
			m_bEmit = false;
		}
	}

	/**
	 * Emits the current document, then advances. The end is signalled by an exception on the
	 * following call, so the last document is still emitted.
	 */
	public void emitNextDocumentNodeSet() throws EndReachedException {
		if (!m_bEmit)
			throw new EndReachedException("No more documents.");

		if (m_docHandler != null) {
			try
			{
				m_rootCursor.getCurrentDocument(m_lockType).emit(m_docHandler);
			}
			catch (NoCurrentException x)
			{
				// A missing current document is skipped, but the cursor is still advanced below.
				;
			}
			catch (Exception e)
			{
				FailUtil.assertFailure(e.getMessage());
			}
		}
		
		try {
			// Commit and restart the transaction every 100 documents
			if(  (m_docIterationCount % 100)== 0 )
			{
				try
				{
					m_dbses.commitTransaction();
					m_dbses.beginTransaction();
				}
				catch( IOException ioe )
				{
					FailUtil.internalAssert(false);
				}
			}
			m_docIterationCount ++;
			// Passing the end clears m_bEmit instead of throwing, so the caller sees the end on
			// its next call.
			m_rootCursor.next();
		} catch (EndReachedException e) {
			m_bEmit = false;
		}
	}
	
	public XDMValue getValue(byte scope, int typeId, XDMValue reuse) throws XDBException {
		if (scope == SCP_ALLVALUES)
			FailUtil.assertFailure();
		XDMValue xdmv = null;
		
		if (m_xdm == null)
			m_xdm = new XDMValueImpl();
		if (XExprUtil.emitIntoXDM(this, scope, m_xdm) != XQRC_OK)
			return null;
		xdmv = m_xdm.getValue(m_nvFlag, 0);
		m_nvFlag = 2;

		return xdmv;
	}
	
	public void saveToFile(BufferedWriter bw, int iLevel) throws IOException {
		QryPlanUtil.writeExpr(bw, "XDBRootExpr", m_rootName, iLevel);
		writeBase(bw, iLevel);
	}

	public boolean accept(XQExprVisitor visitor, Stack stkParent, Object obj) {
		if (stkParent != null)
			stkParent.push(this);
		if (visitor.visitExpr(this, stkParent, obj))
			return true;

		boolean fSuccess = acceptArgs(visitor, stkParent, obj);
		
		if (stkParent != null)
			stkParent.pop();
		return fSuccess;
	}
	
	/**
	 * Evaluates the argument again and returns its prefix, while getRootName returns its base
	 * name; failures go to FailUtil.
	 */
	public String getDSNName() throws XDBException{
		super.initializeArgs();
    	try {
			XQExpr expArg = (XQExpr)m_vecArgExprs.elementAt(0);
			expArg.reset();
			StringValue sv = (StringValue) expArg.getValue(SCP_NEXT_VALUE, XmlBaseType.BT_STRING, null);
			return QName.getPrefix(sv.toString());
        } catch (Exception e) {
    		FailUtil.assertFailure(e.getMessage());
    		return null;
        }	
	}
	
	private boolean m_fUpdatable = false;
	
	public void setUpdatable()
	{
		m_fUpdatable = true;
		// Later getCurrentDocument calls use this lock mode; the cursor is not reopened.
		m_lockType = 3;
	}
	
	public String getRootName() throws XDBException{
		super.initializeArgs();
		try {
			XQExpr expArg = (XQExpr)m_vecArgExprs.elementAt(0);
			expArg.reset();
			StringValue sv = (StringValue) expArg.getValue(SCP_NEXT_VALUE, XmlBaseType.BT_STRING, null);
			return QName.getBaseName(sv.toString());
		} catch (Exception e) {
			FailUtil.assertFailure(e.getMessage());
			return null;
		}		
	}

	/**
	 * Created once and cached. It gets the same argument descriptions and the same argument
	 * expression objects as this expression, and null is returned if adding either fails.
	 */
	public XIndexedRootExpr getIndexedRootExpr()
	{
		if (m_indexedRootExpr == null)
		{
			m_indexedRootExpr = new XIndexedRootExpr();
			m_indexedRootExpr.setCR(m_cr);
			for (int ii=0;ii<m_vecArgInfo.size();ii++)
			{
				XFunctionExpr.ArgInfo ai =  (XFunctionExpr.ArgInfo)m_vecArgInfo.elementAt(ii);
				try
				{
					m_indexedRootExpr.addArgInfo(ai.m_argName, ai.m_dataType, ai.m_argRequired);
				}
				catch (Exception e)
				{
					return null;
				}
			}
			for (int ii=0;ii<m_vecArgExprs.size();ii++)
			{
				XQExpr  xq = (XQExpr)m_vecArgExprs.elementAt(ii);
				try
				{
					m_indexedRootExpr.addArg(xq);
				}
				catch (Exception e)
				{
					return null;
				}
			}
		}
		return m_indexedRootExpr;
	}
	
	public void updateDocument() {
		;
	}

	public void deleteDocument() {
		System.out.println("XDBRootExpr.deleteDocument(): Row:" + this.m_docIterationCount);
		try
		{
			// The id is rebuilt from its string form to fetch the document with lock type 3 and
			// delete it. Any failure is rethrown, as getCurrentDocID does.
			String docID = m_rootCursor.getCurrentDocumentId().toString();
			DocumentId dbdocId = new DocumentId(docID);
			dbdocId.getDocument(m_dbses, (byte) 3).delete();
		}
		catch (Exception e)
		{
			throw new RuntimeException("XDBRootExpr.deleteDocument() exception:" + e.getMessage());
		}
	}
	
	public void insertDocument() {
		;
	}
	
	public void updateComplete()
	{
		System.out.println("XDBRootExpr.updateComplet()");
	}

	public DocumentId getCurrentDocID() {
		DocumentId did = null;
		try
		{
			did = m_rootCursor.getCurrentDocumentId();
			return (did);
		}
		catch (Exception e)
		{
			// Any cursor failure is rethrown unchecked, with its message kept.
			throw new RuntimeException("XDBRootExpr.getCurrentDocID() exception:" + e.getMessage());
		}
	}

	public FullTextIndex getFullTextIndex() {
		// Requires prepare to have set m_root.
		return m_root.getFullTextIndex();
	}
}
