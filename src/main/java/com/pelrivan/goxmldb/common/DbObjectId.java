package com.pelrivan.goxmldb.common;

/**
 * Id of an object a session keeps for its client (statement, prepared statement, result set).
 * It travels over the wire as its int value. Ids are compared by value.
 */
public class DbObjectId implements Comparable
{
    private static int cm_lastValue = 0;

    private int m_value;

    /** Makes a new id, unique within this process. */
    public DbObjectId()
    {
        synchronized (DbObjectId.class)
        {
            m_value = ++cm_lastValue;
        }
    }

    /** Rebuilds an id from its value. */
    public DbObjectId(int value)
    {
        m_value = value;
    }

    public int getValue()
    {
        return m_value;
    }

    public int compareTo(Object o)
    {
        int other = ((DbObjectId)o).m_value;
        return (m_value < other) ? -1 : ((m_value == other) ? 0 : 1);
    }

    public boolean equals(Object o)
    {
        return (o instanceof DbObjectId) && ((DbObjectId)o).m_value == m_value;
    }

    public int hashCode()
    {
        return m_value;
    }
}
