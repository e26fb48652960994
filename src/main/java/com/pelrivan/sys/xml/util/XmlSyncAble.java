package com.pelrivan.sys.xml.util;

/**
 * This class defines the interface that a hosted object must implement
 * if is wishes to synchronise itself with it's xml representation.
 */

public interface XmlSyncAble
{
    // sync state
    public static final int XS_XML_BASED = 0x01; // data based on XML representation
    public static final int XS_VARS_BASED = 0x02;// data based on object variables
    /**
     * XS_IN_SYNC is 0x03, the bitwise OR of the two flags above, so it reads as both bits set.
     */
    public static final int XS_IN_SYNC = 0x03;

    // this indicates which state the object is in
    // relative to the synchronisation required between
    // it's XML representation and it's variable fields

    public String getXml();
    public void setXml(String xml);
}
