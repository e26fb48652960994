/*
 * Assigns small integer IDs to namespace URIs and keeps lookups from URI and from prefix to that
 * ID, and from ID back to URI and prefix. IDs start at 1 and follow insertion order, and 0 stands
 * for "not registered". The tables are static, so every instance reads and writes one shared
 * registry, and dataLoad replaces it for all of them. dataSave writes the entries in ID order, so
 * dataLoad rebuilds the same IDs by adding them back in that order.
 */
package com.pelrivan.sys.xml.util;

import com.pelrivan.sys.util.DataStreamable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class NameSpaceRegistry implements DataStreamable
{
    private static final boolean DEBUG = false;

    public NameSpaceRegistry()
    {
        int DEFAULT_ID = 1;
    }

    public int addNS(String name, String prefix)
    {
        int id = getIDFromName(name);

        // A URI already present keeps its first ID and prefix, and a second prefix for it is not
        // recorded.
        if (id == 0)
        {
            NSInfo info = new NSInfo(name, prefix);

            m_vecNSInfo.addElement(info);
            id = m_vecNSInfo.size(); // always > 0
            Integer intID = new Integer(id);
            m_idsName.put(name, intID);
            // A prefix reused for a new URI is remapped to the new ID, so p first maps to 1 and
            // then to 2.
            m_idsPrefix.put(prefix, intID);
        }
        return id;
    }

    public String getName(int id)
    {
        try
        {
            // IDs run from 1, so the index is id-1; an ID of 0 or past size() makes elementAt
            // throw, which is reported as not found.
            return ((NSInfo) m_vecNSInfo.elementAt(id-1)).m_nsName;
        }
        catch (RuntimeException e)
        {
            throw new RuntimeException("Namespace ID Not found in Namespace registry");
        }
    }

    public String getPrefix(int id)
    {
        try
        {
            return ((NSInfo)m_vecNSInfo.elementAt(id-1)).m_nsPrefix;
        }
        catch (RuntimeException e)
        {
            throw new RuntimeException("Namespace ID Not found in Namespace registry");
        }
    }

    public int getIDFromName(String name)
    {
        Integer id = (Integer) m_idsName.get(name);

        if (id == null)
        {
            return 0;
        }
        else return id.intValue();
    }

    public int getIDFromPrefix(String prefix)
    {
        Integer id = (Integer) m_idsPrefix.get(prefix);

        if (id == null)
        {
            return 0;
        }
        else return id.intValue();
    }

    public void dataSave(DataOutput out) throws IOException
    {
        // Write out number of reg. name space entries count
        int count = m_vecNSInfo.size();
        out.writeInt(count);

        for (int i=0;i<count;i++)
        {
            NSInfo ns = (NSInfo) m_vecNSInfo.elementAt(i);
            out.writeUTF(ns.m_nsName);
            out.writeUTF(ns.m_nsPrefix);
        }
    }

    public void dataLoad(DataInput in) throws IOException
    {
        // clear everything
        m_vecNSInfo.clear();
        m_idsName.clear();
        m_idsPrefix.clear();

        // read namesapce Ids from top
        int count=0;
        try
        {
            count = in.readInt();
        }
        catch (EOFException e) {} // if empty registry

        // read namesapce entries
        for (int i=0; i<count; i++)
        {
            String name = in.readUTF();
            String prefix = in.readUTF();
            addNS(name, prefix);
        }
    }    
    
    protected static Vector m_vecNSInfo = new Vector();   // vector of NSInfo objects
    protected static Hashtable m_idsPrefix = new Hashtable();
    protected static Hashtable m_idsName = new Hashtable();

    protected class NSInfo
    {
        public String m_nsName;     // namespace name
        public String m_nsPrefix;

        public NSInfo(String name, String prefix)
        {
            m_nsName = name;
            m_nsPrefix = prefix;
        }
    }
}
