package com.pelrivan.xqsys.optimizer;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.serverapi.DBSession;
import com.pelrivan.goxmldb.serverapi.Index;
import com.pelrivan.goxmldb.serverapi.IndexCursor;
import com.pelrivan.goxmldb.serverapi.Root;
import com.pelrivan.goxmldb.util.ECMap;
import com.pelrivan.sys.util.BooleanSet;
import com.pelrivan.sys.util.EndReachedException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.NotFoundException;
import com.pelrivan.xqsys.xqep.XDBRootExpr;

/**
 * Predicate Node for the BooleanExpression tree
 * Holds information for populating a Converted TERM.
 */
public class BNLike extends BMENode {
    private Index    m_idx = null;
    private String   m_stKey;        //the prefix key string
    private String   m_IndexName;
    XDBRootExpr m_srcRoot;
    private String   m_strQual;		//qualified XPath string
    private boolean  m_fCoalesced;

    public BNLike()	{
    }
    
    public void setDebugOn()
    {
    	m_fDebug = true;
    }

    public void init(XDBRootExpr srcRoot, Root root, String indexName, String stKey) throws Throwable
    {
        m_IndexName = indexName;
        m_stKey = stKey;
        m_srcRoot = srcRoot;
    }

    public void setIndexName(String indexName)
    {
    	m_IndexName = indexName;
    }

    public String getIndexName()
    {
    	return m_IndexName;
    }

    /**
     * The index is looked up on every call, and a missing index fails the assertion. Any failure
     * while populating is thrown to the caller. m_iRows is
     * never set here, so getRowCount stays 0 for this node.
     */
    public boolean evaluate(BooleanSet mbitmap, Root root)
        throws XDBException
    {
        try
        {
            m_idx = root.getIndex(m_IndexName);
        }
        catch (NotFoundException e)
        {	
            FailUtil.assertCondition(false, "Index not found");
        }
        
        try
        {
            populateBitmap(null/*ses*/, root, mbitmap);
            return true;
        }
        catch (Throwable t)
        {
            throw ECMap.getXDBEx(t);
        }
    }

    private void setRange()
    {
    }

    private void populateBitmap(DBSession session, Root root, BooleanSet bitmap)
        throws Throwable
    {
    	boolean doBreak = false;
    	// Every key starting with m_stKey is visited. Each matching document id sets its bit, and
    	// a repeated id just sets the same bit again. The loop ends only on EndReachedException.
    	IndexCursor ic = m_idx.createCursor();
		ic.setPrefixRange(m_idx.createKey(m_stKey));
    	
    	while (doBreak == false)
    	{
    		try
    		{
    			ic.nextDocumentId();
    			int docNum = ic.getCurrentDocumentId((byte) 1).getDocumentNum();
    			bitmap.set(docNum, true);
    		}
    		catch (EndReachedException enfe)
    		{
    			doBreak = true;
    			break;
    		}
    	} 
        // Used under BNNot, as in BNPred: the set must span every document id in the index.
        if (m_fPopulateAllRows)
        {
        	// extend the bitmap to cover every document id in the index
        	long lastDocID = m_idx.getDocumentIdCount();
        	if (bitmap.size() < (int)lastDocID) {
        		bitmap.set(((int)lastDocID)-1, false);
            }
        }
    }

    public String toString()
    {
        String s = "\n--- BNLike Node ---\n";
        s += "stKey:" + m_stKey;
        s += "\nm_strQual:" + m_strQual;
        s += "\nIndexName:" + m_IndexName;

        return s;
    }

    /**
     * Renders the predicate for the query plan, e.g. path /a/b and key ab give "/a/b like 'ab'
     * (IndexName:...)".
     */
    public String toLikeString()
    {
        String s = "";
        s += m_strQual;
        s += " like '";
        s += m_stKey;
        s += "' (IndexName:" + m_IndexName + ")";
        return s;
    }

    public Object getParseTree() {
    	return null;
    }

    public void setParseTree(Object parseTree) {
    }

    public void setQualifiedXPath(String qualXPath) {
        m_strQual = qualXPath;
    }

    public String getQualifiedXPath() {
        return m_strQual;
    }

    /**
     * Get the String representation of the key
     */
    public String getStKeyValue()
    {
    	return m_stKey;
    }

    /**
     * Set the String representation of the key
     */
    public void setStKeyValue(String stKey)
    {
    	m_stKey = stKey;
    }
    
    public void setCoalesced(boolean fCoalesced) {
        m_fCoalesced = fCoalesced;
    }
    
    public boolean isCoalesced() {
        return m_fCoalesced;
    }
    
    public XDBRootExpr getRootExpr() {
    	return m_srcRoot;
    }
}
