/*
 * Holds one sort row: a vector of simple key values, an XDM data value, and the ascending flags
 * taken from its factory. The sort system orders rows with compareTo and moves them to and from
 * storage with dataSave and dataLoad, whose layouts must stay in step: first the key count, then
 * each key's type id followed by its own encoding, then the data value. dataLoad recognises only
 * the string type id for keys.
 */
package com.pelrivan.sys.xml.xdm.sort;

import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.SortObject;
import com.pelrivan.sys.util.Trace;
import com.pelrivan.sys.xml.schema.XmlBaseType;
import com.pelrivan.sys.xml.xdm.StringValue;
import com.pelrivan.sys.xml.xdm.XDMNodeFactory;
import com.pelrivan.sys.xml.xdm.XDMSimpleValue;
import com.pelrivan.sys.xml.xdm.XDMValue;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

/***
 *  This class represents an xml xdm fragment and the key values used for sorting.
 *  It is the unit of sort and is inserted and extracted to and from the sort system.
 *
 *  Instances are created by the sort system through SortItemFactory.
 *
 *  Operations:
 *  1. Key Operations
 *      a) compareTo operator.
 *  2. Binary Object Reader/Writer operations:
 *      a) serialize
 *      b) deserialize
 */
    public
    class
XDMSortItem implements SortObject, com.pelrivan.sys.util.Comparable
{
    private static int m_cnt = 1;

    protected Vector    m_vKeys;
    private boolean[] m_aAsc;
    protected XDMValue  m_xdmdata;
    protected SortItemFactory m_factory;

    /**
     * Per-instance flag; when set, dataSave traces the start and end of each row.
     */
    private boolean DEBUG = true;

    public
    XDMSortItem(SortItemFactory a_factory)
            {
                m_factory = a_factory;
                // Captures the factory's flag array now, so later calls to setAscArray do not
                // reach rows that already exist.
                m_aAsc = m_factory.getAscArray();
            }

    public
    void
    setXDMData(XDMValue a_data)
            {
                m_xdmdata = a_data;
            }

    public
    XDMValue
    getXDMData()
            {
                return m_xdmdata;
            }

    public
    void
    setKeyVector(Vector   a_vKeys)
            {
                m_vKeys = a_vKeys;
            }

    public
    Vector
    getKeyVector()
            {
                return m_vKeys;
            }

    /*****************************************************************************************
     * SortObject Interface:   Object Reader/Writer operations.
     */
    public
    void
    dataSave(DataOutput a_output) throws IOException
            {
                if (DEBUG) Trace.trace("Saving XDMSortItemRow....");

                // The key count goes first so that dataLoad knows how many typed keys follow.
                a_output.writeInt(m_vKeys.size());
                for (int k=0; k<m_vKeys.size(); k++)
                {
                    // Every key must be an XDMSimpleValue. The type id written before it is what
                    // dataLoad switches on to pick the class to instantiate.
                    XDMSimpleValue sv = (XDMSimpleValue)m_vKeys.elementAt(k);

                    a_output.writeInt(sv.getTypeId());
                    sv.dataSave(a_output);
                }

                // Written after all the keys, in the order dataLoad reads them back.
                m_xdmdata.dataSave(a_output);

                if (DEBUG) Trace.trace("... row complete.\n");
            }
    public
    void
    dataLoad(DataInput a_input) throws IOException
            {
                XDMSimpleValue svTyped = null;

                int numOfKeys = a_input.readInt();
                // A fresh vector replaces any earlier keys, so loading a reused row does not
                // append to stale keys.
                m_vKeys = new Vector();
                for (int k=0; k<numOfKeys; k++) {
                    // Each key starts with the type id that dataSave wrote; a BT_STRING id, for
                    // example, creates an empty StringValue that then reads its own bytes.
                    switch(a_input.readInt()) {
                        case XmlBaseType.BT_STRING:
                            svTyped = new StringValue();
                            break;
                        default:
                            FailUtil.assertFailure("XDMSortItem: Unknown sort type.");
                            break;
                    }

                    // The key is added before it is filled; the vector holds the same object, so
                    // the load that follows fills the stored entry.
                    m_vKeys.addElement(svTyped);
                    svTyped.dataLoad(a_input);
                }

                // The leading int selects the node class through XDMNodeFactory, and that node
                // then reads the rest of the row.
                XDMValue data = XDMNodeFactory.createNode(a_input.readInt());
                data.dataLoad(a_input);
                m_xdmdata = data;
            }

    public
    void
    close() throws IOException
            {
                // Every call goes to FailUtil.assertFailure.
                FailUtil.assertFailure();
            }

    /*****************************************************************************************
     * Item Comparison:  compares the key vectors key by key, inverting the
     * result for keys sorted in descending order.
     */
    public
    int
    compareTo(Object a_rhs)
            {
                int result = 0;
                XDMSortItem other = (XDMSortItem)a_rhs;
                Vector vRhs = other.getKeyVector();

                // Loops over this row's key count. The other row must have at least as many keys,
                // and m_aAsc must hold one flag per key, or elementAt or the array index throws.
                for (int k=0; k<m_vKeys.size(); k++) {
                    result = (((XDMSimpleValue)m_vKeys.elementAt(k))).compareTo(((XDMSimpleValue)vRhs.elementAt(k)), (byte) 0);
                    // A descending key negates the result, so a negative comparison becomes
                    // positive and the larger key sorts first.
                    if (!m_aAsc[k]) result = 0 - result;
                    // The first unequal key decides the order; later keys only break ties.
                    if (result != 0) return result;
                }

                // Returns 0 when all keys are equal.
                return result;
            }

    /*****************************************************************************************
     * Utility:
     */
    public
    String
    toString()
            {
                // Shows only the keys, not the data value.
                return m_vKeys.toString();
            }
}
