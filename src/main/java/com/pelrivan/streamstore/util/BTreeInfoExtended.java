/*
 * Adds a B-tree's name, associated-object count, key count and maximum degree to the base
 * BTreeInfo record, and extends its reset, text, tabular and comparison forms to cover them.
 * getHeader and getRow build parallel arrays: column i of the header labels cell i of the row,
 * with this class's four columns first and the base class's columns after them. equals checks only
 * these four fields. It prints the first difference it finds to standard output before returning
 * false.
 */
package com.pelrivan.streamstore.util;

import com.pelrivan.streamstore.BTreeInfo;

public class BTreeInfoExtended extends BTreeInfo
{
    public void init()
    {
        // Resets the base fields first, then this class's own four, so a reused instance carries
        // nothing over from earlier use.
        super.init();
        m_aObjectCount = 0;
        m_keyCount = 0;
        m_maxDegree = 0;
        m_name = null;
    }
    
    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append("[");                 
        sb.append("m_name = "); sb.append(m_name);
        sb.append(", m_aObjectCount = "); sb.append(m_aObjectCount);
        sb.append(", m_keyCount = "); sb.append(m_keyCount);
        sb.append(", m_maxDegree = "); sb.append(m_maxDegree);
        sb.append(", ");
        sb.append(super.toString());
        sb.append("]");                 

        return sb.toString();
    }
    
    public String[] getHeader()
    {
        // The order here must match the order of values in getRow, or the table's columns and
        // cells will be misaligned.
        String[] thisHeader = { "name", "aObjectCount", "keyCount", "maxDegree" };
        
        //  Combine with header from base class.
        //
        String[] superHeader = super.getHeader();
        String[] header = 
            new String [ thisHeader.length + superHeader.length ];       
        int i = 0;
        
        for (i = 0; i < thisHeader.length; i++)
            header[i] = thisHeader[i];
        // Places the base header after the first thisHeader.length slots; with four own columns
        // and, say, three base columns, base column 0 lands at index 4 and the array has seven
        // entries.
        for (i = thisHeader.length; i < (thisHeader.length + superHeader.length); i++)
            header[i] = superHeader[i - thisHeader.length];
            
        return header;
    }
    
    public String[] getRow()
    {
        //  Get the row from this node.
        //
        String[] thisRow =
        {
            m_name + "",
            m_aObjectCount + "",
            m_keyCount + "",
            m_maxDegree + ""
        };
          
        //  Combine with row from base class.
        //
        String[] superRow = super.getRow();
        String[] row =
            new String [ thisRow.length + superRow.length ];       
        int i = 0;
        
        for (i = 0; i < thisRow.length; i++)
            row[i] = thisRow[i];
        for (i = thisRow.length; i < (thisRow.length + superRow.length); i++)
            row[i] = superRow[i - thisRow.length];
        
        return row;
    }
    
    public boolean equals(BTreeInfoExtended other)
    {
        // m_name must be non-null here because equals is called on it; the comparison stops at the
        // first field that differs.
        if (!m_name.equals(other.m_name))
        {
            System.out.println("this.m_name = " + m_name + " != other.m_name = " + other.m_name);
            return false;
        }
            
        if (m_aObjectCount != other.m_aObjectCount)
        {
            System.out.println("this.m_aObjectCount = " + m_aObjectCount + " != other.m_aObjectCount = "
                + other.m_aObjectCount);
            return false;
        }
        
        if (m_keyCount != other.m_keyCount)
        {
            System.out.println("this.m_keyCount = " + m_keyCount + " != other.m_keyCount = "
                + other.m_keyCount);
            return false;
        }
        
        if (m_maxDegree != other.m_maxDegree)
        {
            System.out.println("this.m_maxDegree = " + m_maxDegree + " != other.m_maxDegree = "
                + other.m_maxDegree);
            return false;
        }
            
        return true;
    }
    
    public String       m_name = null;         //  BTree Name.
    public int          m_aObjectCount = 0;    //  # of associated objects.
    public int          m_keyCount = 0;        //  # of values in tree.
    public int          m_maxDegree = 0;       //  Maximum # of children.
}
