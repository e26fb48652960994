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

/**
 * Static helpers for XML base type ids. A full type id keeps the base type in the low 7 bits
 * (BASE_TYPE_MASK), a sequence flag in bit 7 (SEQ_BIT_MASK) and user type bits above
 * (USER_TYPE_MASK).
 */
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
     * Converts fromValue to the base type of toValue and copies the result into toValue. If the
     * conversion yields null, toValue is left unchanged.
     */
    public static void convert(XDMValue fromValue, XDMValue toValue, PropertyList pl)
    {
        Object obj = null;
        XDMValue converted = convert(fromValue, toValue.getTypeId(), pl);
        if(converted != null)
            converted.copyToOther(toValue);
    }

    /**
     * Compares base types only, so a type id of 158 (128 + 30) counts as BT_LONG. When the base
     * types match, val itself is returned, not a new value. A pair the conversion table forbids
     * throws RuntimeException. A permitted pair with no case below reaches the return with retval
     * still null.
     */
    public static XDMValue convert(XDMValue val, int toType, PropertyList pl)
    {
        XDMSimpleValue retval = null;
        int fromType = val.getTypeId() & 127;
        toType &= 127;
        if(fromType == toType)
            return val;
        // The pair must be allowed in ConversionTable before any case below runs.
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
            // m_fsb is filled above only for a StringValue going to a numeric type. The
            // string-to-long case reads m_fsb, so the trim must stay before this switch.
            switch(fromType)
            {
            case 20:
                if(toType == 38)
                {
                    StringValue dv = new StringValue(val.toString());
                    retval = dv;
                }
                break;

            case 12:
                if(toType == 38)
                {
                    StringValue dv = new StringValue(val.toString());
                    retval = dv;
                }
                break;

            case 28:
                // Only string and long targets are built here; any other target the table permits
                // leaves retval null.
                DecimalValue dv = (DecimalValue)val;
                if(toType == 38)
                {
                    StringValue bv = new StringValue(dv.toString());
                    retval = bv;
                } else
                if(toType == 30)
                {
                    LongValue sv = new LongValue(dv.longValue());
                    retval = sv;
                }
                break;

            case 30:
                LongValue sv = (LongValue)val;
                if(toType == 38)
                {
                    StringValue cv = new StringValue(sv.toString());
                    retval = cv;
                } else
                if(toType == 28)
                {
                    DecimalValue cv = new DecimalValue(sv.getData());
                    retval = cv;
                }
                break;

            case 38:
                StringValue cv = (StringValue)val;
                if(toType == 28)
                {
                    // Decimal is built from the untrimmed data; only the long case below uses the
                    // trimmed copy in m_fsb.
                    DecimalValue ev = new DecimalValue(cv.getData());
                    retval = ev;
                } else
                if(toType == 30)
                {
                    LongValue ev = new LongValue(m_fsb);
                    retval = ev;
                } else
                if(toType == 20)
                {
                    BooleanValue ev = new BooleanValue(cv.getData());
                    retval = ev;
                } else
                if(toType == 12)
                {
                    DateTimeValue ev = new DateTimeValue(cv.getData());
                    retval = ev;
                }
                break;

            // fromType is permitted by the table but has no case here; if FailUtil returns, the
            // result is null.
            default:
                String msg = "Type ID:  " + fromType + " is not yet implemented.";
                FailUtil.assertFailure(msg);
                break;
            }
        }
        catch(Exception exc)
        {
            // Each case assigns retval only after the new value is built, so a constructor failure
            // leaves it null.
            exc.printStackTrace();
            FailUtil.assertFailure("Conversion Error:  " + exc.getMessage());
        }
        return retval;
    }

    /**
     * Only ids 11 to 46 (BT_DURATION to BT_ENTITIES) are looked up. Unlike convert, nothing is
     * masked: ST_ ids and ids carrying sequence or user bits, e.g. 158, give false.
     */
    public static boolean isConvertible(int fromType, int toType, PropertyList pl)
    {
        if(fromType < 11 || fromType > 46)
            return false;
        if(toType < 11 || toType > 46)
            return false;
        else
            return ConversionTable.validConversions[fromType][toType];
    }

    /**
     * Strips the sequence and user bits; 284 (256 + 28) gives 28, BT_DECIMAL.
     */
    public int getBaseType(int fullTypeId)
    {
        return fullTypeId & 127;
    }

    public boolean isSimpleType()
    {
        return true;
    }

    /**
     * Type both operands fit into. Equal base types give that type, decimal with long gives
     * BT_DECIMAL, and any other mix gives BT_STRING. So (30, 28) gives 28 and (20, 30) gives 38. A
     * set sequence bit is reported, then masked off if FailUtil returns.
     */
    public static int getInclusiveType(int aType, int bType)
    {
        int retval = 0;
        if((aType & 128) > 0 || (bType & 128) > 0)
            FailUtil.assertFailure("XmlBaseType.getInclusiveType:  not defined for SEQUENCE.");
        aType &= 127;
        bType &= 127;
        if(aType == bType)
            retval = aType;
        else
        if(aType == 28 && bType == 30 ||
           aType == 30 && bType == 28)
            retval = 28;
        else
            retval = 38;
        return retval;
    }

    /**
     * Returns the constant's name. Ids with no case, such as 3 to 10 or ids with sequence or user
     * bits, give "Unknown".
     */
    public static String getTypeName(int typeId)
    {
        String retval = "";
        switch(typeId)
        {
        case 1:
            retval = retval + "ST_SAME";
            break;

        case 23:
            retval = retval + "BT_FLOAT";
            break;

        case 38:
            retval = retval + "BT_STRING";
            break;

        case 36:
            retval = retval + "BT_US_SHORT";
            break;

        case 27:
            retval = retval + "BT_NOTATION";
            break;

        case 13:
            retval = retval + "BT_TIME";
            break;

        case 22:
            retval = retval + "BT_HEXBINARY";
            break;

        case 17:
            retval = retval + "BT_MONTHDAY";
            break;

        case 34:
            retval = retval + "BT_US_LONG";
            break;

        case 14:
            retval = retval + "BT_DATE";
            break;

        case 24:
            retval = retval + "BT_DOUBLE";
            break;

        case 33:
            retval = retval + "BT_BYTE";
            break;

        case 19:
            retval = retval + "BT_MONTH";
            break;

        case 37:
            retval = retval + "BT_US_BYTE";
            break;

        case 42:
            retval = retval + "BT_IDREF";
            break;

        case 16:
            retval = retval + "BT_YEAR";
            break;

        case 29:
            retval = retval + "BT_INTEGER";
            break;

        case 40:
            retval = retval + "BT_NMTOKENS";
            break;

        case 26:
            retval = retval + "BT_QNAME";
            break;

        case 30:
            retval = retval + "BT_LONG";
            break;

        case 21:
            retval = retval + "BT_BASE64_BINARY";
            break;

        case 35:
            retval = retval + "BT_US_INT";
            break;

        case 12:
            retval = retval + "BT_DATETIME";
            break;

        case 43:
            retval = retval + "BT_IDREFS";
            break;

        case 39:
            retval = retval + "BT_NMTOKEN";
            break;

        case 44:
            retval = retval + "BT_ID";
            break;

        case 28:
            retval = retval + "BT_DECIMAL";
            break;

        case 45:
            retval = retval + "BT_ENTITY";
            break;

        case 18:
            retval = retval + "BT_DAY";
            break;

        case 41:
            retval = retval + "BT_NCNAME";
            break;

        case 11:
            retval = retval + "BT_DURATION";
            break;

        case 31:
            retval = retval + "BT_INT";
            break;

        case 15:
            retval = retval + "BT_YEARMONTH";
            break;

        case 25:
            retval = retval + "BT_ANYURI";
            break;

        case 46:
            retval = retval + "BT_ENTITIES";
            break;

        case 20:
            retval = retval + "BT_BOOLEAN";
            break;

        case 32:
            retval = retval + "BT_SHORT";
            break;

        case 0:
            retval = retval + "ST_UNKNOWN";
            break;

        case 2:
            retval = retval + "ST_SIMPLE";
            break;

        default:
            retval = retval + "Unknown";
            break;
        }
        return retval;
    }

    /**
     * Matches only the "xsd:"-prefixed names, ignoring case, so "XSD:DateTime" gives 12. Anything
     * else is reported and, if FailUtil returns, gives 0 (ST_UNKNOWN). A null typeStr throws
     * NullPointerException.
     */
    public static int getTypeFromXsdTypeString(String typeStr)
    {
        int retval = 0;
        String shortStr = "";
        if(typeStr.compareToIgnoreCase("xsd:integer") == 0)
            retval = 29;
        else
        if(typeStr.compareToIgnoreCase("xsd:long") == 0)
            retval = 30;
        else
        if(typeStr.compareToIgnoreCase("xsd:boolean") == 0)
            retval = 20;
        else
        if(typeStr.compareToIgnoreCase("xsd:string") == 0)
            retval = 38;
        else
        if(typeStr.compareToIgnoreCase("xsd:decimal") == 0)
            retval = 28;
        else
        if(typeStr.compareToIgnoreCase("xsd:float") == 0)
            retval = 23;
        else
        if(typeStr.compareToIgnoreCase("xsd:date") == 0)
            retval = 14;
        else
        if(typeStr.compareToIgnoreCase("xsd:datetime") == 0)
            retval = 12;
        else
            FailUtil.assertFailure("Unknown XSD Type.");
        return retval;
    }

    /**
     * Only BT_LONG and BT_DECIMAL count; BT_INTEGER, BT_INT and BT_FLOAT give false, so convert
     * trims string input for these two only.
     */
    public static boolean isNumeric(int tid)
    {
        if(tid == 30 || tid == 28)
            return true;
        else
            return false;
    }

    public static final int BASE_TYPE_MASK = 127;
    public static final int SEQ_BIT_MASK = 128;
    public static final int USER_TYPE_MASK = -256;
    public static final int ST_UNKNOWN = 0;
    public static final int ST_SAME = 1;
    public static final int ST_SIMPLE = 2;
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
     * Each CF_ flag is a separate bit.
     */
    public static final byte CF_NONE = 0;
    public static final byte CF_TEXT = 1;
    public static final byte CF_DEEP = 2;
    public static final byte CF_VALUE = 4;
    public static final byte CF_STRING = 8;
    /**
     * Scratch buffer that convert overwrites on every string-to-numeric conversion.
     */
    public static FlexStringBuffer m_fsb = new FlexStringBuffer();

}
