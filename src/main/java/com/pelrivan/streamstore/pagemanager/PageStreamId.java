package com.pelrivan.streamstore.pagemanager;

import com.pelrivan.sys.util.Duplicatable;

import java.io.IOException;

/**
A PageStreamId identifies a PageStream in a PageStreamGroup.

<P>
A PageStreamId is simply a pair of integer numbers, one to identify
the PageStream within a GROUP, and the other a generation number to
version the PageStream.
*/
public class PageStreamId
    implements com.pelrivan.sys.util.Comparable, Duplicatable, CacheStreamable
{
    /**
     * m_num picks the PageStream within its group and m_genId versions it, so a reused num with a
     * new genId gives a different id.
     */
    int m_num;
    int m_genId;

    /**
    The dash used to separate the two numbers in PageStreamId.
    */
    public static final String ID_DELIMSTR = "-";

    /**
    Creates a PageStreamId. The PageStreamId num and genId are
    initialized to -1.
    */
public PageStreamId ()
{
    // -1 in both parts marks an id that has not been set; load fills both parts.
    m_num = -1;
    m_genId = -1;
}
    /**
    Creates a specified PageStreamId
    @param num the identifier
    @param genId the generation, or version, number of a PageStream
    identified by num
    */
public PageStreamId (int num, int genId)
{
    m_num = num;
    m_genId = genId;
}
    /**
    Save PageStream's identifier into the given cache stream
    @param cs the given cache stream
    */
public void    save (CacheStream cs)
{
    try {
        // The order is num, then genId. calcPersistSize counts these two 4-byte ints.
        cs.writeInt (m_num);
        cs.writeInt (m_genId);
    } catch (IOException ex) {
        // The IOException is rethrown as an Error, so callers need no throws clause.
        throw new PageSystemCorruptError ("PageStreamId::save() IOException");
    }
}
    /**
    Load in the PageStream identifier information
    @param cs the cache stream
    */
public void    load (CacheStream cs)
{
    try {
        m_num = cs.readInt ();
        m_genId = GenId.load (cs);
    } catch (IOException ex) {
        throw new PageSystemCorruptError ("PageStreamId::load() IOException");
    }
}
    /**
    Calculate the persist size
    @return the persist size
    */
public int  calcPersistSize ()
{
    int l_ret = 0;

    // Must match save: two 4-byte ints, 8 bytes in all. PageStreamLock.calcPersistSize also counts
    // 8 bytes for the id.
    l_ret += 4; // m_num
    l_ret += 4; // m_genId

    return l_ret;
}
    /**
    Get the number part of the id
    @return the num part of the id
    */
public int getNum ()
{
    return m_num;
}
    /**
    Set the num part of the id
    @param num the new value
    */
public void setNum (int num)
{
    m_num = num;
}
    /**
    Get the generation part of the pageStream in the group
    identified by "num"
    @return the gen part of id
    */
public int getGenId ()
{
    return m_genId;
}
    /**
    Compare two pageStreamIds
    @param obj the pageStreamId which will be compared with "this"
    pageStreamId
    @return 0, if pageStreamId "obj" and "this" are the same,
    -1, otherwise
    */
public int compareTo (Object obj)
{
    PageStreamId ob = (PageStreamId) obj;

    // Both parts must match. Any unequal pair returns -1 in either order, so only a result of 0
    // carries meaning.
    if ((m_num == ob.m_num) && (m_genId == ob.m_genId)) {

        return 0;

    } else {

        return -1;

    }
}
    /**
    Duplicate the PageStream identifier information
    @return the duplicated object that encapsulate the PageStreamId
    information
    */
public Object   duplicate ()
{
    return new PageStreamId (m_num, m_genId);
}
    /**
    Convert the pageStreamID to a string of NUM-GENID format.
    @return the string of NUM-GENID format
    */
public String toString ()
{
    StringBuffer sb = new StringBuffer ();
    // Example: num 12 and genId 3 give "12-3". The default id gives "-1--1", because negative
    // values also contain the dash.
    sb.append (""+m_num).append (ID_DELIMSTR).append (m_genId);
    return new String (sb);
}
}
