/*
 * Filled once when the class loads: allow marks each listed from/to pair true, and every other
 * pair, a type to itself included, stays false.
 */
package com.pelrivan.sys.xml.schema;

/**
 * The base type conversions XmlBaseType.convert implements, indexed [from][to] by base type id
 * (type id & 127).
 */
class ConversionTable
{
    static boolean[][] validConversions = new boolean[128][128];

    static
    {
        // Direction matters: BOOLEAN to STRING here and STRING to BOOLEAN below are separate
        // entries.
        allow(XmlBaseType.BT_BOOLEAN, XmlBaseType.BT_STRING);
        allow(XmlBaseType.BT_DATETIME, XmlBaseType.BT_STRING);
        allow(XmlBaseType.BT_DECIMAL, XmlBaseType.BT_STRING);
        allow(XmlBaseType.BT_DECIMAL, XmlBaseType.BT_LONG);
        allow(XmlBaseType.BT_LONG, XmlBaseType.BT_STRING);
        allow(XmlBaseType.BT_LONG, XmlBaseType.BT_DECIMAL);
        allow(XmlBaseType.BT_STRING, XmlBaseType.BT_DECIMAL);
        allow(XmlBaseType.BT_STRING, XmlBaseType.BT_LONG);
        allow(XmlBaseType.BT_STRING, XmlBaseType.BT_BOOLEAN);
        allow(XmlBaseType.BT_STRING, XmlBaseType.BT_DATETIME);
    }

    private static void allow(int fromType, int toType)
    {
        // An id of 128 or more throws ArrayIndexOutOfBoundsException here while the class loads.
        validConversions[fromType][toType] = true;
    }
}
