/*
 * Defines integer ids for the XML Schema built-in types, along with static helpers that name, look
 * up, compare and convert values between them. A full id carries the base type in its low bits,
 * plus optional sequence and user bits, and most helpers mask those extra bits off first. convert
 * masks both ids and checks ConversionTable. It then builds a new XDM value for the handled pairs
 * among boolean, dateTime, decimal, long and string. Before the switch runs, convert fills the
 * shared static buffer m_fsb with a trimmed copy of string input, and the string-to-long branch
 * reads that buffer.
 */
package com.pelrivan.sys.xml.schema;

import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.xdm.BooleanValue;
import com.pelrivan.sys.xml.xdm.DateTimeValue;
import com.pelrivan.sys.xml.xdm.DecimalValue;
import com.pelrivan.sys.xml.xdm.LongValue;
import com.pelrivan.sys.xml.xdm.StringValue;
import com.pelrivan.sys.xml.xdm.XDMSimpleValue;
import com.pelrivan.sys.xml.xdm.XDMValue;

public class XmlBaseType extends Object
{

    public XmlBaseType()
    {
    }

    public static XDMValue createValue(String valueText, int xmlTypeId)
    {
        return null;
    }

    public static XDMValue createValue(StringBuffer valueText, int xmlTypeId)
    {
        return null;
    }

    /**
     * Converts fromValue into the type that toValue already carries, then copies the result into
     * toValue through copyToOther. When the conversion yields null, for a pair the table allows
     * but the switch has no branch for, toValue is left unchanged.
     */
    public static void convert(XDMValue fromValue, XDMValue toValue, PropertyList pl)
    {
        Object obj = null;
        XDMValue converted = convert(fromValue, toValue.getTypeId(), pl);
        if(converted != null)
            converted.copyToOther(toValue);
    }

    /**
     * Returns val itself when both ids share a base type, and a new value otherwise. Masking comes
     * first, so an id of 158 (128 + 30) converts as BT_LONG. The table check throws before the try
     * block, so its RuntimeException does not reach the handler below.
     */
    public static XDMValue convert(XDMValue val, int toType, PropertyList pl)
    {
        XDMSimpleValue retval = null;
        int fromType = val.getTypeId() & BASE_TYPE_MASK;
        toType &= BASE_TYPE_MASK;
        if(fromType == toType)
            return val;
        if(!ConversionTable.validConversions[fromType][toType])
        {
            String str = "Conversion from " + getTypeName(fromType) + " to " + 
            getTypeName(toType) + " is not yet implemented.";
            throw new RuntimeException(str);
        }
        try
        {
            // Numeric targets parse from a trimmed copy of the string
            if(val instanceof StringValue && isNumeric(toType))
                ((StringValue)val).getFSB().trimCopy(m_fsb);
            // The trimmed copy must be in m_fsb before this switch, because the string-to-long
            // branch parses m_fsb rather than the StringValue itself.
            switch(fromType)
            {
            case BT_BOOLEAN:
                if(toType == BT_STRING)
                {
                    retval = new StringValue(val.toString());
                }
                break;

            case BT_DATETIME:
                if(toType == BT_STRING)
                {
                    retval = new StringValue(val.toString());
                }
                break;

            case BT_DECIMAL:
                // Each case casts val on the assumption that its class matches its base type id; a
                // mismatch raises ClassCastException, which the catch below reports.
                DecimalValue decVal = (DecimalValue)val;
                if(toType == BT_STRING)
                {
                    retval = new StringValue(decVal.toString());
                } else
                if(toType == BT_LONG)
                {
                    retval = new LongValue(decVal.longValue());
                }
                break;

            case BT_LONG:
                LongValue longVal = (LongValue)val;
                if(toType == BT_STRING)
                {
                    retval = new StringValue(longVal.toString());
                } else
                if(toType == BT_DECIMAL)
                {
                    retval = new DecimalValue(longVal.getData());
                }
                break;

            case BT_STRING:
                StringValue strVal = (StringValue)val;
                if(toType == BT_DECIMAL)
                {
                    // Decimal, boolean and dateTime parse the StringValue's own untrimmed data;
                    // only the long branch reads the trimmed buffer.
                    retval = new DecimalValue(strVal.getData());
                } else
                if(toType == BT_LONG)
                {
                    retval = new LongValue(m_fsb);
                } else
                if(toType == BT_BOOLEAN)
                {
                    retval = new BooleanValue(strVal.getData());
                } else
                if(toType == BT_DATETIME)
                {
                    retval = new DateTimeValue(strVal.getData());
                }
                break;

            // Reached when the table allows a source type that has no case here; retval stays null
            // on this path.
            default:
                String msg = "Type ID:  " + fromType + " is not yet implemented.";
                FailUtil.assertFailure(msg);
                break;
            }
        }
        catch(Exception exc)
        {
            // An exception from a cast or constructor is printed and reported, and the method then
            // returns whatever retval holds, normally null.
            exc.printStackTrace();
            FailUtil.assertFailure("Conversion Error:  " + exc.getMessage());
        }
        return retval;
    }

    /**
     * Unlike convert, this does not mask the ids, so only ids from BT_DURATION (11) to BT_ENTITIES
     * (46) are looked up. ST_ codes and any id with the sequence bit, such as 158, give false
     * without touching the table.
     */
    public static boolean isConvertible(int fromType, int toType, PropertyList pl)
    {
        if(fromType < BT_DURATION || fromType > BT_ENTITIES)
            return false;
        if(toType < BT_DURATION || toType > BT_ENTITIES)
            return false;
        else
            return ConversionTable.validConversions[fromType][toType];
    }

    public int getBaseType(int fullTypeId)
    {
        return fullTypeId & BASE_TYPE_MASK;
    }

    public boolean isSimpleType()
    {
        return true;
    }

    /**
     * Picks a common type for two operands. Matching base types give that type, a long and decimal
     * pair gives BT_DECIMAL, and every other mix gives BT_STRING, so BT_BOOLEAN with BT_LONG gives
     * BT_STRING.
     */
    public static int getInclusiveType(int aType, int bType)
    {
        int retval = 0;
        if((aType & SEQ_BIT_MASK) > 0 || (bType & SEQ_BIT_MASK) > 0)
            FailUtil.assertFailure("XmlBaseType.getInclusiveType:  not defined for SEQUENCE.");
        aType &= BASE_TYPE_MASK;
        bType &= BASE_TYPE_MASK;
        if(aType == bType)
            retval = aType;
        else
        if(aType == BT_DECIMAL && bType == BT_LONG ||
           aType == BT_LONG && bType == BT_DECIMAL)
            retval = BT_DECIMAL;
        else
            retval = BT_STRING;
        return retval;
    }

    /**
     * Maps an id to its constant name for messages, or "Unknown" for other values. The id is not
     * masked, so convert passes base ids.
     */
    public static String getTypeName(int typeId)
    {
        String retval = "";
        switch(typeId)
        {
        case ST_SAME:
            retval = retval + "ST_SAME";
            break;

        case BT_FLOAT:
            retval = retval + "BT_FLOAT";
            break;

        case BT_STRING:
            retval = retval + "BT_STRING";
            break;

        case BT_US_SHORT:
            retval = retval + "BT_US_SHORT";
            break;

        case BT_NOTATION:
            retval = retval + "BT_NOTATION";
            break;

        case BT_TIME:
            retval = retval + "BT_TIME";
            break;

        case BT_HEXBINARY:
            retval = retval + "BT_HEXBINARY";
            break;

        case BT_MONTHDAY:
            retval = retval + "BT_MONTHDAY";
            break;

        case BT_US_LONG:
            retval = retval + "BT_US_LONG";
            break;

        case BT_DATE:
            retval = retval + "BT_DATE";
            break;

        case BT_DOUBLE:
            retval = retval + "BT_DOUBLE";
            break;

        case BT_BYTE:
            retval = retval + "BT_BYTE";
            break;

        case BT_MONTH:
            retval = retval + "BT_MONTH";
            break;

        case BT_US_BYTE:
            retval = retval + "BT_US_BYTE";
            break;

        case BT_IDREF:
            retval = retval + "BT_IDREF";
            break;

        case BT_YEAR:
            retval = retval + "BT_YEAR";
            break;

        case BT_INTEGER:
            retval = retval + "BT_INTEGER";
            break;

        case BT_NMTOKENS:
            retval = retval + "BT_NMTOKENS";
            break;

        case BT_QNAME:
            retval = retval + "BT_QNAME";
            break;

        case BT_LONG:
            retval = retval + "BT_LONG";
            break;

        case BT_BASE64_BINARY:
            retval = retval + "BT_BASE64_BINARY";
            break;

        case BT_US_INT:
            retval = retval + "BT_US_INT";
            break;

        case BT_DATETIME:
            retval = retval + "BT_DATETIME";
            break;

        case BT_IDREFS:
            retval = retval + "BT_IDREFS";
            break;

        case BT_NMTOKEN:
            retval = retval + "BT_NMTOKEN";
            break;

        case BT_ID:
            retval = retval + "BT_ID";
            break;

        case BT_DECIMAL:
            retval = retval + "BT_DECIMAL";
            break;

        case BT_ENTITY:
            retval = retval + "BT_ENTITY";
            break;

        case BT_DAY:
            retval = retval + "BT_DAY";
            break;

        case BT_NCNAME:
            retval = retval + "BT_NCNAME";
            break;

        case BT_DURATION:
            retval = retval + "BT_DURATION";
            break;

        case BT_INT:
            retval = retval + "BT_INT";
            break;

        case BT_YEARMONTH:
            retval = retval + "BT_YEARMONTH";
            break;

        case BT_ANYURI:
            retval = retval + "BT_ANYURI";
            break;

        case BT_ENTITIES:
            retval = retval + "BT_ENTITIES";
            break;

        case BT_BOOLEAN:
            retval = retval + "BT_BOOLEAN";
            break;

        case BT_SHORT:
            retval = retval + "BT_SHORT";
            break;

        case ST_UNKNOWN:
            retval = retval + "ST_UNKNOWN";
            break;

        case ST_SIMPLE:
            retval = retval + "ST_SIMPLE";
            break;

        default:
            retval = retval + "Unknown";
            break;
        }
        return retval;
    }

    /**
     * Matches typeStr case-insensitively against eight exact xsd: names, so "XSD:Long" gives
     * BT_LONG. "xs:long" or a bare "long" instead falls through to a failure report and
     * ST_UNKNOWN. A null typeStr throws NullPointerException at the first comparison.
     */
    public static int getTypeFromXsdTypeString(String typeStr)
    {
        int retval = ST_UNKNOWN;
        String shortStr = "";
        if(typeStr.compareToIgnoreCase("xsd:integer") == 0)
            retval = BT_INTEGER;
        else
        if(typeStr.compareToIgnoreCase("xsd:long") == 0)
            retval = BT_LONG;
        else
        if(typeStr.compareToIgnoreCase("xsd:boolean") == 0)
            retval = BT_BOOLEAN;
        else
        if(typeStr.compareToIgnoreCase("xsd:string") == 0)
            retval = BT_STRING;
        else
        if(typeStr.compareToIgnoreCase("xsd:decimal") == 0)
            retval = BT_DECIMAL;
        else
        if(typeStr.compareToIgnoreCase("xsd:float") == 0)
            retval = BT_FLOAT;
        else
        if(typeStr.compareToIgnoreCase("xsd:date") == 0)
            retval = BT_DATE;
        else
        if(typeStr.compareToIgnoreCase("xsd:datetime") == 0)
            retval = BT_DATETIME;
        else
            FailUtil.assertFailure("Unknown XSD Type.");
        return retval;
    }

    /**
     * Only BT_LONG and BT_DECIMAL count; BT_INTEGER, BT_INT, BT_FLOAT and the rest return false,
     * so convert trims string input into m_fsb only for these two targets.
     */
    public static boolean isNumeric(int tid)
    {
        if(tid == BT_LONG || tid == BT_DECIMAL)
            return true;
        else
            return false;
    }

    /**
     * The base type sits in the low seven bits (0 to 127) and the sequence flag in bit 7; -256
     * keeps every bit from bit 8 upward.
     */
    public static final int BASE_TYPE_MASK = 127;
    public static final int SEQ_BIT_MASK = 128;
    public static final int USER_TYPE_MASK = -256;
    /**
     * ST_ codes lie below 11, outside the range isConvertible accepts.
     */
    public static final int ST_UNKNOWN = 0;
    public static final int ST_SAME = 1;
    public static final int ST_SIMPLE = 2;
    /**
     * Built-in ids run consecutively from 11 to 46, and isConvertible treats BT_DURATION and
     * BT_ENTITIES as the ends of that range.
     */
    public static final int BT_DURATION = 11;
    public static final int BT_DATETIME = 12;
    public static final int BT_TIME = 13;
    public static final int BT_DATE = 14;
    public static final int BT_YEARMONTH = 15;
    public static final int BT_YEAR = 16;
    public static final int BT_MONTHDAY = 17;
    public static final int BT_DAY = 18;
    public static final int BT_MONTH = 19;
    public static final int BT_BOOLEAN = 20;
    public static final int BT_BASE64_BINARY = 21;
    public static final int BT_HEXBINARY = 22;
    public static final int BT_FLOAT = 23;
    public static final int BT_DOUBLE = 24;
    public static final int BT_ANYURI = 25;
    public static final int BT_QNAME = 26;
    public static final int BT_NOTATION = 27;
    public static final int BT_DECIMAL = 28;
    public static final int BT_INTEGER = 29;
    public static final int BT_LONG = 30;
    public static final int BT_INT = 31;
    public static final int BT_SHORT = 32;
    public static final int BT_BYTE = 33;
    public static final int BT_US_LONG = 34;
    public static final int BT_US_INT = 35;
    public static final int BT_US_SHORT = 36;
    public static final int BT_US_BYTE = 37;
    public static final int BT_STRING = 38;
    public static final int BT_NMTOKEN = 39;
    public static final int BT_NMTOKENS = 40;
    public static final int BT_NCNAME = 41;
    public static final int BT_IDREF = 42;
    public static final int BT_IDREFS = 43;
    public static final int BT_ID = 44;
    public static final int BT_ENTITY = 45;
    public static final int BT_ENTITIES = 46;
    /**
     * CF_ values are distinct powers of two, so they can be combined with bitwise OR.
     */
    public static final byte CF_NONE = 0;
    public static final byte CF_TEXT = 1;
    public static final byte CF_DEEP = 2;
    public static final byte CF_VALUE = 4;
    public static final byte CF_STRING = 8;
    /**
     * Static scratch buffer shared by every call to convert, which writes a trimmed string copy
     * into it before numeric parsing.
     */
    public static FlexStringBuffer m_fsb = new FlexStringBuffer();

}
