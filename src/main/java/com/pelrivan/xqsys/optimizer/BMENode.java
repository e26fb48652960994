package com.pelrivan.xqsys.optimizer;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.serverapi.Root;
import com.pelrivan.sys.util.BooleanSet;

/**
 * Base Binary expression Node for the Boolean Expression Tree
 */
public abstract class BMENode {
    protected int m_iRows;   //number of rows returned by the index query

    // if true, BNPred's will return all rowid's including those that do not satisfy their physical predicates
    protected boolean m_fPopulateAllRows = false;

    public boolean m_fDebug = false;

    public void setDebugOn()
    {
    	m_fDebug = true;
    }

    public int getRowCount()
    {
    	return m_iRows;
    }

    /**
     * Composite nodes override this to pass the flag down to every child.
     */
    public void initAllRows()
    {
    	m_fPopulateAllRows = true;
    }

    /**
     * Each node sets the bits of the document ids it matches. Composite nodes combine their
     * children's sets.
     */
    public abstract boolean evaluate(BooleanSet bitmap, Root root)
                    throws XDBException;
}
