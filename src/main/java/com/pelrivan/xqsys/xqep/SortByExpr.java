/*
 * Sorts the items of a source expression for an order-by clause and hands them out in sorted
 * order. Calling initialize() is the step that sorts: it initializes the source and key
 * expressions, then pulls every source item. For each item it stores a copy of the data and that
 * item's key strings in a sort item, and sorts them all. Later calls to emit() or getValue() read
 * sorted items back from the sorter and send them to the registered doc handler. The m_fEOF flag
 * stops output once the sorter is drained, and only reset() clears it.
 */
package com.pelrivan.xqsys.xqep;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.sys.sort.Sorter;
import com.pelrivan.sys.util.EndReachedException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.GeneralComparator;
import com.pelrivan.sys.util.SortObjectContext;
import com.pelrivan.sys.util.Trace;
import com.pelrivan.sys.xml.schema.XmlBaseType;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.xdm.StringValue;
import com.pelrivan.sys.xml.xdm.XDMNode;
import com.pelrivan.sys.xml.xdm.XDMValue;
import com.pelrivan.sys.xml.xdm.XDMValueImpl;
import com.pelrivan.sys.xml.xdm.sort.SortItemFactory;
import com.pelrivan.sys.xml.xdm.sort.XDMSortItem;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

/** This expression evaluates the sorting criteria for an order by.
 */
public class SortByExpr extends XExpr implements XQExpr, XQExprQryPlan {
    
    private static final int NEXTNODE = 2;
    private static final int EOF = 3;
    
    XQExpr m_srcExpr;
    Vector m_vecKeyExprs;
    /**
     * Ascending flag per key, at the same index as the key in m_vecKeyExprs; the array has 20
     * entries, so a 21st addSortKeyExpr call throws ArrayIndexOutOfBoundsException.
     */
    boolean[] m_aAsc = new boolean[20];
    
    /**
     * Type id passed to each key expression's getValue; whatever comes back is then read as a
     * string value.
     */
    int m_compareType = XmlBaseType.BT_STRING;
    
    /**
     * Key strings of the item currently being added to the sorter; setKeyData replaces the vector
     * for every item.
     */
    Vector m_vecKeySVs;
    
    /**
     * Set by emitAll once the sorter is exhausted; after that emit returns XQRC_ENDREACHED and
     * getValue returns null until reset().
     */
    private boolean m_fEOF = false;
    
    Sorter m_sorter;
    SortItemFactory m_factory;
    
    /**
     * With no source set, the first key expression is returned in its place.
     */
    public XQExpr getSrcExpr() {
        if (m_srcExpr == null) {
            return (XQExpr) m_vecKeyExprs.elementAt(0);
        }
        return m_srcExpr;
    }
    
    public void setSrcExpr(XQExpr expr) {
        m_srcExpr = expr;
    }
    
	/** Adds a sort key expression together with its ascending flag.
	 */
    public void addSortKeyExpr(XQExpr expr, boolean bAsc) {
        
        if (m_vecKeyExprs == null) {
            m_vecKeyExprs = new Vector();
        }
        
        m_vecKeyExprs.addElement(expr);
        // The flag goes to the index the key just took, e.g. the third key added sets m_aAsc[2].
        m_aAsc[m_vecKeyExprs.size() - 1] = bAsc;
        
    }
    
    public XQExpr getKeyExpr(int i) {
        return (XQExpr)m_vecKeyExprs.elementAt(i);
    }
    
    public int getKeyCount() {
        return m_vecKeyExprs.size();
    }
    
    public boolean isKeyAsc(int i) {
        return m_aAsc[i];
    }
    
    /**
     * Resets the children and clears end-of-data. Sorting is done only by initialize(), so this
     * does not rebuild the sorter.
     */
    public void reset() {
        if (m_srcExpr != null) {
            m_srcExpr.reset();
        }
        
        if (m_vecKeyExprs != null) {
            for (int i = 0; i < m_vecKeyExprs.size(); i++) {
                XQExpr expr = (XQExpr) m_vecKeyExprs.elementAt(i);
                if (expr != null) {
                    expr.reset();
                }
            }
        }
        m_fInitXDM = true;
        m_fEOF = false;
    }
    
    public void registerDefaultDocHandler(BXDocHandler h) {
        // Make this the default doc. handler.
        this.m_docHandler = h;
    }
    
    
    
    /**
     * Emits one sorted item to the doc handler. Returns 1 when the sorter has no more items, but
     * leaves m_fEOF unchanged.
     */
    private int emitNext(int emitType) {
        int rc = 0;
        XDMValue result = null;
        
        try {
            // The sort item holds the copy made in emitAllIntoSorter; that copy is what gets
            // emitted.
            XDMSortItem item = (XDMSortItem)m_sorter.next();
            result = item.getXDMData();
            if (m_docHandler != null) {
                result.emitAll(1, (byte) 0, m_docHandler);
            }
            
        } catch (EndReachedException e) {
            rc = 1;
        }
        
        return rc;
    }
    
    private int emitAll(int emitType) {
        int rc = 0;
        XDMValue result = null;
        boolean done = false;
        if (m_fEOF) {
            return XQRC_ENDREACHED;
        }
        // done is never set, so the only way out of the loop is the EndReachedException from the
        // sorter.
        while (!done) {
            try {
                
                XDMSortItem item = (XDMSortItem)m_sorter.next();
                result = item.getXDMData();
                if (m_docHandler != null) {
                    result.emitAll(1, (byte) 0, m_docHandler);
                }
                
            } catch (EndReachedException e) {
                // Marks the end of data so the next call returns XQRC_ENDREACHED at once, but this
                // call still returns 0 after all items have been emitted.
                m_fEOF = true;
                return 0;
            }
        }
        return rc;
    }
    
    /**
     *@param emitType The emit type (ST_SAME).
	 */
    public int emit(byte scope, int emitType) throws XDBException {
        int rc = 0;
        
        if (DEBUG) {
            verifyEmit(scope, emitType, null);
            preTraceEmit("SortByExpr[]", scope, emitType, null);
        }
        // An exhausted sorter (see emitAll) short-circuits every scope.
        if (m_fEOF) {
            return XQRC_ENDREACHED;
        }
        // Scope 1 asks for one item; any other value asks for the rest of the sorted sequence.
        if (scope == SCP_NEXT_VALUE) {
            rc = emitNext(emitType);
        } else {
            rc = emitAll(emitType);
        }
        if (DEBUG) {
            postTraceEmit("SortByExpr", rc);
        }
        return rc;
    }
    
    /** Prepare the order for calculation whatever the context may be.
     */
    public void initialize() throws XDBException {
        // Children must be initialized before sort(), because sort() pulls every value from the
        // source and the key expressions.
        if (m_srcExpr != null) {
            m_srcExpr.initialize();
        }
        
        if (m_vecKeyExprs != null) {
            for (int i = 0; i < m_vecKeyExprs.size(); i++) {
                
                XQExpr expr = (XQExpr) m_vecKeyExprs.elementAt(i);
                if (expr != null) {
                    expr.initialize();
                }
            }
        }
        
        sort();
        // The first getValue reads the buffered result with flag 1 and then switches to 2.
        m_nvFlag = 1;
    }
    
    /** Get the value of the sort expression.
     */
    public XDMValue getValue(byte scope, int typeId, XDMValue reuse) throws XDBException {
        
        // Scope 3 is not supported here and goes to FailUtil.assertFailure().
        if (scope == SCP_ALLVALUES) {
            FailUtil.assertFailure();
        }
        if (m_fEOF) {
            return null;
        }
        XDMValue xdm = null;
        
        // One XDMValueImpl is created lazily and reused as the emit target on every later call.
        if (m_xdm == null) {
            m_xdm = new XDMValueImpl();
        }
        
        // emitIntoXDM drives this object's emit() into m_xdm; any return code other than XQRC_OK
        // becomes a null result.
        if ((XExprUtil.emitIntoXDM(this, scope, m_xdm)) != XQRC_OK) {
            return null;
        }
        
        xdm = m_xdm.getValue(m_nvFlag, 0);
        m_nvFlag = 2;
        return xdm;
    }
    
    
    public void saveToFile(BufferedWriter bw, int level) throws IOException {
        QryPlanUtil.writeExpr(bw, "SortByExpr", "", level);
        writeBase(bw, level);
        bwWrite(bw, "SrcExpr:", level, true);
        if (m_srcExpr != null)
            ((XQExprQryPlan) m_srcExpr).saveToFile(bw, level + 1);
        if (m_vecKeyExprs != null) {
            for (int i = 0; i < m_vecKeyExprs.size(); i++) {
                bwWrite(bw, "SortSpec " + (i + 1), level, true);
                XQExpr expr = (XQExpr) m_vecKeyExprs.elementAt(i);
                if (expr != null) {
                    ((XQExprQryPlan) expr).saveToFile(bw, level + 1);
                }
            }
        }
    }
    
    /**
     * Visits this node first, then the source, then each key in order. A true from any visit
     * returns at once without popping, so the stack keeps the path down to the accepting node; it
     * is popped only when the whole subtree reports false.
     */
    public boolean accept(XQExprVisitor visitor, Stack st, Object userObj) {
        int rc = 0;
        if (st != null) {
            st.push(this);
        }
        if (visitor.visitExpr(this, st, userObj) == true) {
            return true;
        }
        
        if (m_srcExpr != null) {
            if (m_srcExpr.accept(visitor, st, userObj) == true) {
                return true;
            }
        }
        if (m_vecKeyExprs != null) {
            for (int i = 0; i < m_vecKeyExprs.size(); i++) {
                XQExpr expr = (XQExpr) m_vecKeyExprs.elementAt(i);
                if (expr != null) {
                    if ((expr.accept(visitor, st, userObj)) == true) {
                        return true;
                    }
                }
            }
        }
        if (st != null) {
            st.pop();
        }
        return false;
    }
    
    /** Prepares the sortables and sorts them.
     */
    private void sort() {
        try {
            m_factory = new SortItemFactory(null, null);
            // set the list of order ascending and descending
            m_factory.setAscArray(m_aAsc);
            SortObjectContext poContext = null;
            GeneralComparator comp = new GeneralComparator();
            //  open the sorter.
            m_sorter = new Sorter(m_factory, poContext, comp);
            // place the sortables in the array and sort them.
            emitAllIntoSorter(poContext);
            Trace.trace("invoking sort(): ...");
            // sort the items.
            m_sorter.sort();
            
            Trace.trace("finished sort().");
            
        } catch (Exception e) {
            throw new RuntimeException("SortByExpr sort() Error:" + e.getMessage());
        }
    }
    
    /**
     * Pulls source values one by one until the source returns null. It returns 1 when there was no
     * first value and 0 otherwise; sort() does not look at the result. If m_srcExpr is null, xdmv
     * stays null and the method returns 1 on the first pass.
     */
    private int emitAllIntoSorter(SortObjectContext poContext) throws XDBException {
        XDMSortItem oItem;
        XDMValue xdmv = null;
        XDMValue data = null;
        int i = 0;
        // i is never incremented, so every null source value takes the return-1 path; the break
        // below is not reached.
        while (true) {
            if (m_srcExpr != null) {
                xdmv = m_srcExpr.getValue(SCP_NEXT_VALUE, ST_SAME, null);
            }
            // at this point we should have the next node.
            if (xdmv == null) {
                if (i == 0) {
                    
                    return 1;
                } else {
                    break;
                }
            }
            oItem = (XDMSortItem) m_factory.createSortObject(poContext);
            // Simple values are duplicated directly and anything else is taken as a node and
            // deep-copied, so each sort item carries its own copy of the data.
            if (xdmv.getKindId() == XDMValue.XVK_SIMPLEVALUE) {
                data = (XDMValue) xdmv.duplicate();
            } else {
                data = ((XDMNode) xdmv).duplicateTree();
            }
            // set the data element of the factory item to be the resulting xdm.
            oItem.setXDMData(data);
            // reset the data for the sort item context for this item.
            resetKeyData();
            setKeyData(xdmv);
            oItem.setKeyVector(m_vecKeySVs);
            
            m_sorter.add(oItem);
        }
        return 0;
    }
    
    /**
     * Builds the key strings for one item. A non-null key expression is evaluated and its first
     * value is read as a string. A null key stands for the item itself: its first string value
     * becomes the key and the loop stops, so with keys [null, e2] only one key string is produced.
     */
    private void setKeyData(XDMValue xdmv) throws XDBException {
        m_vecKeySVs = new Vector();
        StringValue sv;
        for (int i = 0; i < m_vecKeyExprs.size(); i++) {
            XQExpr expr = (XQExpr) m_vecKeyExprs.elementAt(i);
            if (expr == null) {
                try {
                    sv = (StringValue) xdmv.getValue(XDMValue.FIRST_VALUE, XmlBaseType.BT_STRING);
                } catch (Exception e) {
                    String s = e.getMessage();
                    if (s == null) {
                        s =
                        "Error mapping Sort key Expression to a simple value. Invalid sort key specified.";
                    }
                    throw new RuntimeException(s);
                }
                if (sv == null) {
                    throw new RuntimeException(
                    "Error mapping Sort key Expression to a simple value. Invalid sort key specified.");
                }
                m_vecKeySVs.addElement(sv);
                break;
            } else {
                XDMValue xdm = expr.getValue(SCP_NEXT_VALUE, m_compareType, null);
                // A key that yields no value aborts the sort; the message numbers keys from 1.
                if (xdm == null) {
                    throw new RuntimeException(
                    "SortBy Expression key " + (i + 1) + " returned null !");
                }
                sv = (StringValue) xdm.getValue(XDMValue.FIRST_VALUE, XmlBaseType.BT_STRING);
                m_vecKeySVs.addElement(sv);
            }
        }
    }
    
    private void resetKeyData() {
        // prepare the keys to be used in the new items.
        for (int i = 0; i < m_vecKeyExprs.size(); i++) {
            XQExpr expr = (XQExpr) m_vecKeyExprs.elementAt(i);
            if (expr != null) {
                expr.reset();
            }
        }
        
    }
    
    XIndexedRootExpr m_optIre;
    
    /**
     * When an indexed root has been set, the source takes over this node's doc handler and is
     * returned for the caller to use instead of this node. Otherwise the result is null and
     * nothing changes.
     */
    public XQExpr removeIfIndexed() {
        if (m_optIre!=null) {
            m_srcExpr.registerDefaultDocHandler(m_docHandler);
            return m_srcExpr;
        }
        return null;
    }
    
    public void setOptIndexedRoot(XIndexedRootExpr expr) {
        m_optIre = expr;
    }
    public XIndexedRootExpr getOptIndexedRoot() {
        return m_optIre;
    }
    
}
