package com.pelrivan.sys.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * StringTableImpl is a data structure to store the strings from an xml document.
 * Used both in encoding and decoding xml documents.
 *
 * The string table is loaded (or saved) in and out as a single unit.
 */
public class StringTableImpl implements StringTable
{

    private final static boolean DEBUG = false;

    /**
     * The string at index k has id k + 1. Id 0 means absent.
     */
    private Vector m_vecStrings;

    /**
     * Maps each string back to its id. Hashtable rejects a null key, so null strings throw
     * NullPointerException.
     */
    Hashtable m_ids;

    /**
     * Constructor StringTable
     *
     */
    public StringTableImpl()
    {
        m_vecStrings = new Vector();
        m_ids = new Hashtable();
    }

    /**
     * Method addString
     *
     * @param str add this string to the table.
     *
     * @return the id of the string added into the table.
     */
    public int addString(String str)
    {
        // Duplicates return their existing id, so a string is never stored twice.
        int id = getID(str);
        if ( id == 0 )
        {
            m_vecStrings.addElement(str);
            // Ids are 1-based. The first string added gets id 1.
            id = m_vecStrings.size();
            m_ids.put(str, new Integer(id));
        }
        return id;
    }

    /**
     * Method getString
     *
     * @param id the id of the string.
     *
     * @return the implied String for this id in the table, or null if the id is out of range.
     */
    public String getString(int id) throws IOException
    {
        String str = null;
        // Ids outside 1 to getMaxId() return null rather than throwing.
        if ( id < 1 || id > m_vecStrings.size() )
            return null;
        str = (String)m_vecStrings.elementAt(id - 1);
        return str;
    }

    /**
     * Method getID
     *
     * @param str the string to be looked up
     *
     * @return the id of the string, or 0 if it is not in the table
     */
    public int getID(String str)
    {
        Integer id = (Integer)m_ids.get(str);
        if ( id == null )
        {
            return 0;
        }
        return id.intValue();
    }

    public void dataSave(DataOutput ds) throws IOException
    {
        int size = m_vecStrings.size();
        // Format: the count as an int, then each string via writeUTF in id order.
        ds.writeInt(size);
        for ( int i = 0; i < size; i++ )
        {
            ds.writeUTF((String)m_vecStrings.elementAt(i));
        }
    }

    /**
     * Method dataLoad
     *
     * @param ds the DataInput
     *            
     */
    public void dataLoad(DataInput ds) throws IOException
    {
        m_vecStrings.clear();
        m_ids.clear();

        // Input that ends before the count loads as an empty table. An EOF later, among the
        // strings, still throws.
        int num = 0;
        try
        {
            num = ds.readInt();
        }
        catch(EOFException e) {}

        // Re-adding in stream order rebuilds the same ids.
        for ( int i = 0; i < num; i++ )
            addString(ds.readUTF());
    }

    /**
     * Method dataPartialSave
     * @param fromID start of partial save
     * @throws IOException fromID out of range
     */
    public void dataPartialSave(int fromID, DataOutput ds) throws IOException
    {
        // fromID is how many strings were saved already. Example: 5 strings and fromID 3 writes a
        // count of 2, then the strings with ids 4 and 5.
        FailUtil.assertCondition(fromID >= 0,"dataPartialSave:  maxId must be >= 0.");

        int length = m_vecStrings.size() - fromID;
        // Having no new strings to write is an error, not an empty segment.
        if(length < 1)
            throw new IOException("dataPartialSave:  starting position out of range.");

        ds.writeInt(length);
        for ( int i = fromID; i < m_vecStrings.size(); i++ )
        {
            ds.writeUTF((String)m_vecStrings.elementAt(i));
        }
    }

    /**
     * Method dataAppendLoad
     * @param ds Places new segment from a StringTable into this StringTable
     */
    public void dataAppendLoad(DataInput ds) throws IOException
    {
        // Appends after the existing ids. A string already present keeps its old id and takes no
        // new one.
        int num = 0;
        try
        {
            num = ds.readInt();
        }
        catch(EOFException e)
        {}

        for ( int i = 0; i < num; i++ )
        {
            addString(ds.readUTF());
        }
    }

    /**
     * Method getMaxId
     *
     * @return the number of strings in the table
     */
    public int getMaxId()
    {
        return m_vecStrings.size();
    }

    /**
     * 
     * @param fromID ST from id
     * @param flsb result XML for SignedPortion
     */
    public void getXML(int fromID, FlexStringBuffer flsb)
    {
        int i;
        // fromID is a 1-based id.
        FailUtil.assertCondition( fromID > 0, "StringTableImpl.getXML: StartId must be > 0" );
        // The buffer is cleared first, so anything it held is lost.
        flsb.clear();
        flsb.append( "<ST>\n" );
        for ( i = fromID-1; i < m_vecStrings.size(); i++ )
        {
            flsb.append( "<SI id='" );
            // The id attribute holds the zero-based index, one less than the table id. The string
            // with id 1 is written as id='0'.
            flsb.append( Integer.toString(i) );
            flsb.append( "' value='" );
            flsb.append( escapeAttribute( (String)m_vecStrings.elementAt(i) ) );
            flsb.append( "' />\n" );
        }
        flsb.append( "</ST>\n" );

    }

    /**
     * Escapes all five XML special characters so the value can sit inside the single-quoted
     * attribute. Null passes through.
     */
    private static String escapeAttribute(String s)
    {
        if ( s == null )
            return s;
        StringBuffer sb = new StringBuffer(s.length());
        for ( int k = 0; k < s.length(); k++ )
        {
            char c = s.charAt(k);
            switch ( c )
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '\'': sb.append("&apos;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 
     * @return int length of the all Strings in the Table
     */
    public int size()
    {
        // Total character count of all strings, not the number of strings; getMaxId gives that.
        String tmp;
        int sz = 0;
        for ( int i = 0; i < m_vecStrings.size(); i++ )
        {
            tmp = (String)m_vecStrings.elementAt(i);
            sz += tmp.length();
        }
        return sz;
    }
}
