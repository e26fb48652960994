package com.pelrivan.sys.xml.xdm;

import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.schema.XmlBaseType;
import com.pelrivan.sys.xml.util.BXDocHandler;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Data-model value holding a Java long. Every constructor and dataLoad set type id 30, which is
 * the id that compareTo and emitAll test for.
 */
public class LongValue extends XDMSimpleValue {

    //-----------------------------------------------------------------------
    // member data
    //-----------------------------------------------------------------------
    private long m_value = 0;

    //-----------------------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------------------

    public LongValue()
    {
        m_typeId  = XmlBaseType.BT_LONG;
    }

    // This constructor creates a LongValue from a "long"
    public LongValue(long value)
    {
        m_value   = value;
        m_typeId  = XmlBaseType.BT_LONG;
    }

    // This constructor creates a LongValue from a string
    public LongValue(String value)
    {
        // Long.parseLong throws NumberFormatException for text such as "1.5" or for a number
        // outside the long range.
        m_value   = Long.parseLong(value);
        m_typeId  = XmlBaseType.BT_LONG;
    }

    // This constructor creates a LongValue from a FlexStringBuffer
    public LongValue(FlexStringBuffer value)
    {
        System.out.println("Revisit: LongValue.LongValue(FlexStringBuffer) needs to be supported without String !");
        // Converts through a String, so the parsing rules match the String constructor.
        m_value   = Long.parseLong(value.toString());
        m_typeId  = XmlBaseType.BT_LONG;
    }

    // This constructor creates a LongValue from a StringValue
    public LongValue(StringValue value)
    {
        m_value     = Long.parseLong(value.getData());
        m_typeId    = XmlBaseType.BT_LONG;
    }

    //Implementation of XDMValue

	public	Object           duplicate(){ LongValue copy = new LongValue(); copyToOther(copy); return copy;}

    /**
     * Only the number is copied; the target's type id stays whatever its constructor or dataLoad
     * set.
     */
    public 	void             copyToOther(XDMValue other)
    {
        if(!(other instanceof LongValue))
        {
            FailUtil.assertFailure( "LongValue.copyToOther:  Type ID's do not match.");
        }

        LongValue cp = (LongValue) other;
        cp.m_value = this.m_value;
    }

   //-----------------------------------------
   // ComparableValue UPGRADE
   //-----------------------------------------

   public int compareTo(Object obj)
   {
       // A null argument passes the cast and ends in -1. Any object that is not an XDMValue makes
       // the cast throw ClassCastException.
       return compareTo( (XDMValue) obj, (byte) 0);
   }

   // Compare this Value with another compatible value.
   // Return type:  -1 = no/invalid compare, 0 = equal, 1 = greater than
    // The "other" value can be a StringValue, an XDMValueImpl that contains an Long, or another
    // LongValue in sub-classes.
    public int compareTo(XDMValue inOther, byte flag)
    {
        XDMValue         other   = null;
        LongValue        otherLong      = null;

        int result = -1;

        // ----- Process input value and return result -----

        // LongValue.
        if(inOther instanceof LongValue)
        {
            otherLong = (LongValue) inOther;
        }

        // XDMElementNode ==> Long
        else if(inOther instanceof XDMElementNode)
        {
            XDMElementNode node = (XDMElementNode)inOther;
            // The node's data always goes through the conversion step below, even when it already
            // is a LongValue.
            other = node.getData();  // Get data stored w/ node.
        }

        // XDMValue
        else if(inOther instanceof XDMValueImpl)
        {
            XDMValueImpl xv = (XDMValueImpl)inOther;
            if(xv.isSingleValue())
            {
                other = xv.getFirstValue();
                if(other instanceof LongValue)
                {
                    otherLong = (LongValue) other;
                    other = null;    // Discount clean-up code, below.
                }

                // If value is not a LongValue, it is processed below, in the "clean-up" step.
            }

            // Multi-value input value ==> iterate through & stop at first match.
            else
            {
                // Each item is compared recursively, stopping at the first equal one. Otherwise
                // result is the last item's outcome, and an empty sequence leaves -1.
                XDMIterator iter = xv.getIterator();

                iter.reset();

                while(iter.next() != 5)
                {
                    other  = iter.getCurrent(null, XmlBaseType.ST_SAME, (byte) 0);
                    result = compareTo(other, flag);
                    if(result == 0)
                        break;
                }
                // Cleared so the conversion step below cannot overwrite the result of the loop.
                other = null;      // Avoid clean-up step
            }

        }

        // ----- "Other" value clean up
        // "other" value is first value of XDMValue (need to convert to LongValue for compare)
        if(other != null)
        {
            // When no conversion to BT_LONG exists, otherLong stays null and the method returns -1.
            if( XmlBaseType.isConvertible( other.getTypeId(), XmlBaseType.BT_LONG, null) )
            {
                otherLong = new LongValue();
                XmlBaseType.convert( other, otherLong, null);
            }
        }

        // ----- Compare
        if(otherLong != null)
        {
            if(this.m_value == otherLong.m_value)
                result = 0;
            else if(this.m_value > otherLong.m_value)
                result = 1;
        }
        return(result);
    }

    // MISC Xerces/XmlBase type methods

    public String toString()
    {
        return( String.valueOf( m_value));
    }

    public void toStringBuffer(FlexStringBuffer fsb, boolean append)
    {
        // With append false the buffer is cleared first, so it then holds only this value.
        if(!append)
            fsb.clear();

        fsb.append( String.valueOf( m_value));
    }

    public int                   getTypeId(){ return(m_typeId);}

    public short                 getKindId(){return super.getKindId();}

    public void                  save(DataOutputStream _ds){}

    // Misc XDMValue methods.
    public void                  clear()
    {
        m_value = 0;
    }

    // Misc Accessor/Mutator methods
    public void   setData(long value)
    { m_value = value;}

    public long getData()
    { return m_value;}

    public void                  recycle(){}
    public XDMIterator           getIterator(){return null;}

    // Emits this value, converted to the type "toTypeId" where needed,
    // to the document handler.  Always returns 1.
    public int emitAll(int toTypeId, byte mode, BXDocHandler docHandler)
    {
        // Type ids 1 and 30 are emitted as this object itself; other ids go through
        // XmlBaseType.convert. When neither applies, other stays null and nothing reaches the
        // handler.
        XDMValue  other = null;

        // "To Value" is compatible with LongValue
        if( (toTypeId == XmlBaseType.ST_SAME)      ||
            (toTypeId == XmlBaseType.BT_LONG )   )
        {
            other = this;
        }

        else if( XmlBaseType.isConvertible(this.m_typeId, toTypeId, null) )
        {
            other = XmlBaseType.convert(this, toTypeId, null);
        }

        else
        {
            FailUtil.assertFailure("LongValue:  unable to convert to type ID = " + toTypeId + ".");
        }

        if(other != null)
        {
            docHandler.bxSimpleValue((XDMSimpleValue) other);
        }

        return(1);
    }

    //Save function
    public void dataSave(DataOutput dataOut) 
        throws IOException
    {
        // Written as exactly 8 bytes, and dataLoad reads the same 8, so every long round-trips
        // without loss.
        dataOut.writeLong(m_value);
    }

    //Load function
    public void dataLoad(DataInput dataIn) 
        throws IOException 
    {
        // Resets the type id so a loaded value always reports 30.
        m_value = dataIn.readLong();
        m_typeId = XmlBaseType.BT_LONG;
    }
    
    public void close() 
        throws IOException 
    {
        System.out.println("LongValue.close() NYI !!!");
    }

    /**
     * The key object is not used; keys are written and read exactly as dataSave and dataLoad do.
     */
    public void   dataSaveKey(Object key, DataOutput dataOut) throws IOException
    {
        this.dataSave(dataOut); //call save
    }

    // dataLoadKey is the same as dataLoad
    public void   dataLoadKey(Object key, DataInput dataIn) throws IOException
    {
        this.dataLoad(dataIn);  //call load
    }

}
