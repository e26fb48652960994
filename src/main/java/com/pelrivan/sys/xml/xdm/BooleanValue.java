package com.pelrivan.sys.xml.xdm;

import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.schema.XmlBaseType;
import com.pelrivan.sys.xml.util.BXDocHandler;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

public class BooleanValue extends XDMSimpleValue
{    
    // public:

    // constructors

    public BooleanValue ()
    {
        // 20 is the type id every constructor sets. compareTo and emitAll test against the same
        // number.
        m_typeId = XmlBaseType.BT_BOOLEAN;
    }

    public BooleanValue (boolean val)
    {
        m_value = val;
        m_typeId = XmlBaseType.BT_BOOLEAN;
    }

    /**
     * Accepts "true" or "false" in any case; a null str throws. Any other text goes to
     * FailUtil.assertFailure, and the value stays false if execution continues.
     */
    public BooleanValue (String str)
    {
        if (str.equalsIgnoreCase("true"))
            m_value = true;
        else if (str.equalsIgnoreCase("false"))
            m_value = false;
        else
            FailUtil.assertFailure ("Invalid boolean string = " + str + ".");
        m_typeId = XmlBaseType.BT_BOOLEAN;
    }

    public BooleanValue (StringValue sv)
    {
        String str = sv.getData ();
        if (str.equalsIgnoreCase("true"))
            m_value = true;
        else if (str.equalsIgnoreCase("false"))
            m_value = false;
        else
            FailUtil.assertFailure ("Invalid boolean string = " + str + ".");

        m_typeId = XmlBaseType.BT_BOOLEAN;
    }
        
    // methods:

    public  Object duplicate ()
    {
        BooleanValue bv = new BooleanValue ();
        copyToOther (bv);
        return bv;
    }

    /**
     * Only the value is copied; the target's type id comes from its own constructor.
     */
    public  void  copyToOther (XDMValue other)
    {
        if (!(other instanceof BooleanValue))
            FailUtil.assertFailure ("BooleanValue.copyToOther:  Type ID's do not match.");
        ((BooleanValue) other).m_value = m_value;
    }

    /**
     * The argument must be an XDMValue or the cast throws; op 0 is passed on.
     */
    public  int compareTo (Object obj)
    {
        return compareTo((XDMValue) obj, (byte) 0);
    }

    /**
     * Compare this boolean with the passed in value.  If the passed in value is connverible to boolean
     * 1 is returned if this boolean is true and 0 is returned if both booleans have the same value.
     * -1 is returned if this boolean is false and 0 or -1 if the passed in boolean is not convertible
     * or no value at all...
     */
    public  int  compareTo (XDMValue other, byte op)
    {
        // if other is not convertible to boolean we use none and return -1
        BooleanValue otherBool = null;
        int result = -1;
        XDMValue valueToConvert = null;
        if (other instanceof BooleanValue)
        {
            otherBool = (BooleanValue) other;
        }
        else if (other instanceof XDMElementNode)
        {
            valueToConvert = ((XDMElementNode) other).getData();
        }
        else if (other instanceof XDMValueImpl)
        {
            XDMValueImpl val = (XDMValueImpl) other;
            if (!val.isSingleValue ())
            {
                // Each item is compared in turn, stopping at the first equal one. Otherwise the
                // last item's result stands: true against (false, false) gives 1, and an empty
                // sequence leaves -1. otherBool stays null on this path, so the loop result is
                // returned as is.
                XDMIterator xi = val.getIterator ();
                xi.reset ();
                // 5 marks the end of the iteration
                while (xi.next () != 5)
                {
                    result = compareTo(xi.getCurrent(null, XmlBaseType.ST_SAME, (byte) 0), op);
                    if (result == 0)
                        break;
                }
            }
            else
            {
                XDMValue simpleValue = val.getFirstValue ();
                if (simpleValue instanceof BooleanValue)
                {
                    otherBool = (BooleanValue) simpleValue;
                }
                else
                    valueToConvert = simpleValue;
            }
        }

        // Items that need conversion are turned into a fresh BooleanValue through XmlBaseType. A
        // value that cannot convert leaves otherBool null.
        if ((valueToConvert != null) && 
            (XmlBaseType.isConvertible(valueToConvert.getTypeId (),
                                       XmlBaseType.BT_BOOLEAN, null)))
        {
            otherBool = new BooleanValue ();
            XmlBaseType.convert (valueToConvert, otherBool, null);
        }

        // false sorts before true: 1 only when this is true and the other false. The -1 for true
        // against false is the same value as the not-convertible case.
        if (otherBool != null)
        {
            if (m_value == otherBool.m_value)
                result = 0;
            else if (m_value)
                result = 1;
        }

        return result;
    }

    public  String toString ()
    {
        return String.valueOf (m_value);
    }

    /**
     * save false clears the buffer first; save true appends to what is already there.
     */
    public  void  toStringBuffer (FlexStringBuffer sb, boolean save)
    {
        if (!save)
            sb.clear ();
        sb.append (String.valueOf (m_value));
    }

    public int getTypeId ()
    {
        return m_typeId;
    }

    public short getKindId ()
    {
        return super.getKindId();
    }

    public void  save (DataOutputStream dest)
    {
    }

    public void  clear ()
    {
        m_value = false;
    }

    public void  setData (boolean val)
    {
        m_value = val;
    }

    public boolean getData ()
    {
        return m_value;
    }

    public void  recycle ()
    {
    }

    public XDMIterator getIterator ()
    {
        return null;
    }

    /**
    * Emit this value to the doc handler, converted to the requested type id if needed.
    */
    public int emitAll(int typeId, byte mode, BXDocHandler docHandler)
    {
        XDMValue emitMe = null;
        // Ids 1 and 20 are emitted unconverted; any other id goes through XmlBaseType. The return
        // is always 1.
        if (typeId == XmlBaseType.ST_SAME ||
            typeId == XmlBaseType.BT_BOOLEAN)
            emitMe = this;
        else if (XmlBaseType.isConvertible(m_typeId, typeId, null))
            emitMe = XmlBaseType.convert(this, typeId, null);
        else
            FailUtil.assertFailure("BooleanValue:  unable to convert to type ID = " + typeId + "."); 

        if (emitMe != null)
            docHandler.bxSimpleValue((XDMSimpleValue) emitMe);

        return 1;
    }

    /**
     * Save this object to specified output stream...
     */
    public void dataSave (DataOutput os) throws IOException
    {
        // Writes exactly one byte. dataLoad must read it back at the same position in the stream.
        os.writeBoolean (m_value);
    }

    public void dataLoad (DataInput is) throws IOException
    {
        m_value = is.readBoolean ();
    }

    public void close() throws IOException
    {
        System.out.println ("BooleanValue.close() NYI !!!");
    }

    /**
     * The key is ignored; the keyed form writes the same byte as dataSave.
     */
    public void  dataSaveKey (Object key, DataOutput os) throws IOException
    {
        dataSave (os);
    }

    public void  dataLoadKey (Object key, DataInput is) throws IOException
    {
        dataLoad (is);
    }

    // private:

    private boolean    m_value = false;
}
