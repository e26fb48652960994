/*
 * Evaluates a tree of BMENode predicates against a Root into one set of matching document numbers,
 * then walks that set like a cursor. setRoot must come before evaluate, which builds the set that
 * first, next and getDocumentNumber read, and first must run before next. getIndexNames walks the
 * same kind of tree to collect the index names its leaves query.
 */
package com.pelrivan.xqsys.optimizer;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.serverapi.Root;
import com.pelrivan.sys.util.BooleanSet;
import com.pelrivan.sys.util.EndReachedException;
import com.pelrivan.sys.util.FailUtil;

import java.util.Vector;

public class BMTreeEvaluator {
    private BMENode m_rootBN;  //rootBN for BMETree
    private BooleanSet m_bs;   //where the index results are held
    private Root m_root;
    private int m_iCursorOS; //the cursor offset
    private int m_curDocID;

    private boolean m_fDebug;

    public BMTreeEvaluator(BMENode rootBN)
    {
    	this.m_rootBN = rootBN;
    }

    public BMENode getBMETree()
    {
    	return m_rootBN;
    }

    public void setDebugOn()
    {
    	m_fDebug = true;
    }

    public void setRoot(Root root)
    {
    	m_root = root;
    }

    /**
     * Each call fills a fresh m_bs and replaces any earlier result, so the cursor must be
     * restarted with first. An XDBException passes through to the caller, while any other failure
     * gives false.
     */
    public boolean evaluate(BooleanSet bs)
                    throws XDBException
    {
        try
        {
            m_bs = new BooleanSet();
            m_rootBN.evaluate(m_bs, m_root);
            if (m_fDebug) {
                System.out.println("=== Populated BMETree ===");
                System.out.println(m_rootBN.toString());
            }
            return true;
        }
        catch (XDBException ea)
        {
            throw ea;
        }
        catch (Throwable t)
        {
            return false;
        }
    }

    public void first()
        throws EndReachedException
    {
        // Starts at the lowest set document number, and m_iCursorOS counts the steps taken from
        // there.
        m_iCursorOS = 0;
        m_curDocID = m_bs.firstTrueIndex();
    }

    public void next()
        throws EndReachedException
    {
        m_iCursorOS++;
        // The search starts from the current id, so set bits are visited in rising order.
        m_curDocID = m_bs.nextTrueIndex(m_curDocID);
    }

    public int getDocumentNumber( )
    {
        return m_curDocID;
    }

    /**
     *  Return all the index names involoved in the Qry.
     */
    public Vector getIndexNames(BMENode node, Vector v)
    {
        // Recurses left then right through And and Or nodes, threading v so names are appended in
        // left-to-right leaf order, duplicates included. v may be null on entry and is created at
        // the first named leaf.
        if (node instanceof BNAnd)
        {
            BNAnd n = (BNAnd) node;

            v = getIndexNames(n.getLeftChild(), v);
            v = getIndexNames(n.getRightChild(), v);
        }
        else if (node instanceof BNOr)
        {
            BNOr n = (BNOr) node;

            v = getIndexNames(n.getLeftChild(), v);
            v = getIndexNames(n.getRightChild(), v);
        }
        else if (node instanceof BNNot)
        {
            FailUtil.internalAssert(false, "Unsupported Op.");
            v = null;
        }
        else if (node instanceof BNLike)
        {
            BNLike n = (BNLike) node;
            if (v == null) {
                v = new Vector();
            }
            v.addElement(n.getIndexName());
        }
        else if (node instanceof BNTextSearch)
        {
            // A text search names no index of its own; the names gathered so far are kept.
        }
        else
        {
            BNPred n = (BNPred) node;
            String x = n.getIndexName();
            if (v == null) {
                v = new Vector();
            }
            v.addElement(n.getIndexName());
        }
        return v;
    }
}
