/*
 * Fills a document set from a full-text search over the Root's FullTextIndex. Keys gathered with
 * addKey are joined, with the optional qualified path, into one query. evaluate then opens the
 * index, runs the query, copies each returned document number into the set and records the count
 * in m_iRows. The index is closed again even when the search fails.
 */
package com.pelrivan.xqsys.optimizer;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.serverapi.FullTextIndex;
import com.pelrivan.goxmldb.serverapi.Root;
import com.pelrivan.sys.util.BooleanSet;
import com.pelrivan.sys.util.EndReachedException;
import com.pelrivan.xqsys.xqep.XDBRootExpr;

import java.util.Vector;

/**
 * Predicate Node for the BooleanExpression tree
 * Holds information for populating a Converted TERM.
 */
public class BNTextSearch extends BMENode {
    private FullTextIndex      m_fti = null;
    private Vector             m_vecText;    // Vector of Strings representing search
    private XDBRootExpr m_srcRoot;
    private String             m_qualPath;
    private boolean            m_fCoalesced  = false;

    public BNTextSearch() {
    }
    
    public void setDebugOn()
    {
    	m_fDebug = true;
    }

    /**
     * The first call creates the vector, and keys keep their order, which is the order they take
     * in the query.
     */
    public void addKey(String key) {
        if (m_vecText == null)
            m_vecText = new Vector();
        
        m_vecText.addElement(key);            
    }
    
    public void init(XDBRootExpr srcRoot) throws Throwable
    {
        m_srcRoot = srcRoot;
    }

    public boolean evaluate(BooleanSet bitmap, Root root)
        throws XDBException {
       
        // A root with no full-text index stops evaluation with XDBException code 3 rather than
        // giving an empty set.
        m_fti = root.getFullTextIndex();
        if (m_fti == null)
            throw new XDBException(3,
                "A FullTextIndex is required on root referenced from textSearch() function." );
        
        try {
            populateBitmap(root, bitmap);
            return true;
        } catch (Throwable t) {
            // Any other failure gives false, and bits set before the failure stay in bitmap.
            return false;
        }
    }

    private void populateBitmap(Root root, BooleanSet bitmap) throws Throwable {
        boolean doBreak = false;
        int i = 0;

        m_fti.open(true);
        try {

        // Build up the search query from the added text keys
        String query = buildSearchQuery();
        m_fti.search(query);


        // reset is called after search and before the loop that reads nextDocumentId until
        // EndReachedException.
        m_fti.reset();

        while (doBreak == false) {
            try {
                int docNum = m_fti.nextDocumentId().getDocumentNum();
                bitmap.set(docNum, true);
                i++;
            } 
            catch (EndReachedException enfe)
            {
                doBreak = true;
                break;
            }
        }

        m_iRows = i;

        } finally {
            m_fti.close();
        }
    }

    private String buildSearchQuery()
    {
        String searchString = "";
        for (int i = 0; i < m_vecText.size(); i++) {
            String text = (String)m_vecText.elementAt(i);
            if (i > 0) {
                searchString += " AND ";
            }
            // With qualified path /a/b and keys x and y the query is /a/b//=x AND /a/b//=y, and
            // with no path it is x AND y.
            if (m_qualPath != null && m_qualPath.length() > 0) {
                searchString += m_qualPath + "//" + "=";
            }
            searchString += text;
        }
        return searchString;
    }
    
    
    public String toPredString() {
        String pstring = "";
        pstring += "TextSearch(" + m_qualPath;

        return pstring;
    }

    public String toString() {
        String s = "\n--- BNTextSearch Node ---\n";

        return s;
    }
    
    public void setQualifiedXPath(String qualXPath) {
        m_qualPath = qualXPath;
    }
    
    public String getQualifiedXPath() {
        return m_qualPath;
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
