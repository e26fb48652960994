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
import com.pelrivan.sys.util.Key;
import com.pelrivan.sys.util.NotFoundException;
import com.pelrivan.xqsys.xqep.XDBRootExpr;

/**
 * Predicate Node for the BooleanExpression tree
 * Holds information for populating a Converted TERM.
 */
public class BNPred extends BMENode {
    private Index    m_idx = null;
    private String   m_stKey;        //the start key string
    private boolean  m_fstInclude;	 //if true include the start key
    private String   m_endKey;       //the end key string
    private boolean  m_fendInclude; //if true include the end key
    private String   m_IndexName;
    XDBRootExpr m_srcRoot;
    private String   m_strQual;		//qualified XPath string
    private boolean  m_fCoalesced;

    public BNPred()	{
    }
    
    public void setDebugOn()
    {
    	m_fDebug = true;
    }

    public void init(XDBRootExpr srcRoot, String indexName,
                String stKey, boolean fstInclude, String endKey,
                boolean fendInclude) throws Throwable
    {
        m_srcRoot = srcRoot;
        m_IndexName = indexName;
        m_stKey = stKey;
        m_fstInclude = fstInclude;
        m_endKey = endKey;
        m_fendInclude = fendInclude;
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
     * while populating is thrown to the caller.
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
    	int		i = 0;
    	Key startKey = null;
    	Key endKey = null;
    	
    	// A null start or end string leaves that Key null for setRange, so only the other bound
    	// applies.
    	if (m_stKey != null)
    	{
        	startKey = m_idx.createKey(m_stKey);
    	}
    	
    	if (m_endKey != null)
    	{
        	endKey = m_idx.createKey(m_endKey);
    	}

    	IndexCursor ic = m_idx.createCursor();
		ic.setRange(startKey, m_fstInclude, endKey, m_fendInclude);
		long keyCount = m_idx.getKeyCount();
		
    	while (doBreak == false)
    	{
    		try
    		{
    			ic.nextDocumentId();
    			int docNum = ic.getCurrentDocumentId((byte) 1).getDocumentNum();
    			bitmap.set(docNum, true);
    			// m_iRows counts every id the cursor returns, not distinct bits. A document
    			// reached through several keys is counted each time even though its bit is set
    			// once.
    			i++;
    		}
    		catch (EndReachedException enfe)
    		{
    			doBreak = true;
    			break;
    		}
    	} 
    	
        m_iRows = i;
        // Used under BNNot. With 10 document ids and matches at 2 and 5, setting id 9 to false
        // makes the set span ids 0 to 9, so the negation also turns on 6 to 9.
        if (m_fPopulateAllRows)
        {
        	// extend the bitmap to cover every document id in the index
        	long lastDocID = m_idx.getDocumentIdCount();
        	if (bitmap.size() < (int)lastDocID) {
        		bitmap.set(((int)lastDocID)-1, false);
            }
        }
    	
    }

    public String toPredString() {
    	String op = "=";
    	if (m_stKey == null) {
    		if (m_fendInclude == true) {
    			op = "<=";
    		}
    		else {
    			op = "<";
    		}
    	}
    	else if (m_endKey == null || !m_stKey.equals(m_endKey)) {
    		if (m_fstInclude == true) {
    			op = ">=";
    		}
    		else {
    			op = ">";
    		}
    	}
    	
        String pstring = "";
        pstring += m_strQual + op;
        pstring +="'";
        pstring +=(m_stKey == null) ? m_endKey : m_stKey;
        pstring +="'";
        if (m_stKey != null && m_endKey != null && !m_stKey.equals(m_endKey)) {
            pstring += " and " + m_strQual + (m_fendInclude ? "<=" : "<") + "'" + m_endKey + "'";
        }
        return pstring;
    }
    
    public String toString()
    {
        String s = "\n--- BNPred Node ---\n";
        s += "stKey:" + m_stKey;
        s += "\nfstInclude:" + m_fstInclude;
        s += "\nendKey:" + m_endKey;
        s += "\nfendInclude:" + m_fendInclude;
        s += "\nm_strQual:" + m_strQual;
        s += "\nIndexName:" + m_IndexName;
        s += "\nIndexed Rows returned:" + m_iRows;

        return s;
    }
    
    public void setQualifiedXPath(String qualXPath) {
        m_strQual = qualXPath;
    }

    public String getQualifiedXPath() {
        return m_strQual;
    }

    /**
     * Get the String representation of the start key, if null, only endKey should be used
     */
    public String getStKeyValue()
    {
    	return m_stKey;
    }

    /**
     * Set the String representation of the start key, if null, only endKey should be used
     */
    public void setStKeyValue(String stKey)
    {
    	m_stKey = stKey;
    }

    /**
     * Get the String representation of the end key
     */
    public String getEndKeyValue()
    {
    	return m_endKey;
    }
    
    public void setCoalesced(boolean fCoalesced) {
        m_fCoalesced = fCoalesced;
    }
    
    public boolean isCoalesced() {
        return m_fCoalesced;
    }

    /**
     * Set the String representation of the end key
     */
    public void setEndKeyValue(String endKey)
    {
    	m_endKey = endKey;
    }

    /**
     * Get boolean - true if stKey key should be include, else only use endKey
     */
    public boolean getStInclude()
    {
    	return m_fstInclude;
    }

    public void setStInclude(boolean stInclude)
    {
    	m_fstInclude = stInclude;
    }

    /**
     * Get boolean - true if end key should be include, else only use startKey
     */
    public boolean getEndInclude()
    {
    	return m_fendInclude;
    }

    public void setEndInclude(boolean endInclude)
    {
    	m_fendInclude = endInclude;
    }

    public XDBRootExpr getRootExpr() {
    	return m_srcRoot;
    }
}
