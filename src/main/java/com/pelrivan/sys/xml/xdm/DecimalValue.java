package com.pelrivan.sys.xml.xdm;

import com.pelrivan.sys.util.BigDecimal;
import com.pelrivan.sys.util.BigInteger;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.schema.XmlBaseType;
import com.pelrivan.sys.xml.util.BXDocHandler;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Decimal value of the data model, built on the library's BigDecimal. Every constructor and
 * dataLoad set type id 28, which is the id that compareTo and emitAll test for.
 */
public class DecimalValue extends XDMSimpleValue 
{
    // Flag byte masks for Add, subtract, multiply and divide method calls.
    public final static byte       DVF_IGNOREALL         = (1 << 0);
    /**
     * These flags are combined bitwise in the flag argument of add, subtract, multiply and divide.
     * When DVF_IGNOREALL is set, the other two bits and the precision and scale arguments are not
     * looked at.
     */
    public final static byte       DVF_SETSCALE          = (1 << 1);
    public final static byte       DVF_SETPRECISION      = (1 << 2);

    //-----------------------------------------------------------------------
    // member data
    //-----------------------------------------------------------------------

    private BigDecimal             m_value               = new BigDecimal(BigInteger.ZERO, 0);
    /**
     * Scratch value reused by every arithmetic method of this instance. Results are always copied
     * out of it into the caller's output, so it is never handed out. Calls on one instance must
     * not overlap, because they share it.
     */
    private DecimalValue           m_dec                 = null;
    private final BigDecimal       m_unitValue           = new BigDecimal(BigInteger.ONE, 0);

    //-----------------------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------------------

    public DecimalValue()
    {
        m_typeId  = XmlBaseType.BT_DECIMAL;
    }

    // This constructor creates a DecimalValue from a "long"
    public DecimalValue(long value)
    {
        m_value   = new BigDecimal(value);
        m_typeId  = XmlBaseType.BT_DECIMAL;
    }

    /**
     * Constructs a DecimalValue from a string.
     *
     * @param  s A String value
     * @exception NumberFormatException If arg does not contain a parsable decimal.
     */
    public DecimalValue(String s)
    {
        m_value   = new BigDecimal(s);
        m_typeId  = XmlBaseType.BT_DECIMAL;
    }

    /**
     * Constructs a DecimalValue from a StringValue.
     *
     * @param  value The StringValue we want to use.
     */
    public DecimalValue(StringValue value)
    {
        m_value   = new BigDecimal(value.getData());
        m_typeId  = XmlBaseType.BT_DECIMAL;
    }

    // This constructor duplicates another DecimalValue.
    public DecimalValue(DecimalValue value)
    {
        // Builds a new BigDecimal from the unscaled value and scale, so this copy does not share
        // the source's m_value object. Later in-place changes to one (copyToOther, clear) do not
        // reach the other.
        m_value   = new BigDecimal(value.m_value.unscaledValue(), value.m_value.scale());
        m_typeId  = XmlBaseType.BT_DECIMAL;
    }

    //-----------------------------------------------------------------------
    // Scale methods
    //-----------------------------------------------------------------------

    // This method sets the scale of the DecimalValue
    public void setScale(int newScale)
    {
        m_value.setScale(newScale);
    }

    // This method gets the scale of the DecimalValue
    public int getScale()
    {
        return m_value.scale();
    }


    //Implementation of XDMValue

	public	Object           duplicate(){ DecimalValue copy = new DecimalValue(); copyToOther(copy); return copy;}

    /**
     * Writes the unscaled value and scale into the target's existing m_value rather than replacing
     * it, so the target keeps its own BigDecimal object. Any target that is not a DecimalValue is
     * rejected before the cast.
     */
    public 	void             copyToOther(XDMValue other)
    {
        if(!(other instanceof DecimalValue))
            FailUtil.assertFailure( "DecimalValue.copyToOther:  Type ID's do not match.");

        DecimalValue cp = (DecimalValue) other;

        cp.m_value.setUnscaledValue(m_value.unscaledValue());
        cp.m_value.setScaleX(m_value.scale());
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
    // The "other" value can be a StringValue, an XDMValueImpl that contains a Decimal, or another
    // DecimalValue in sub-classes.
	public int compareTo(XDMValue inOther, byte flag)
	{
		XDMValue         other   = null;
        DecimalValue     dv      = null;

		int result = -1;

        // ----- Process input value and return result -----

        // DecimalValue.
        if(inOther instanceof DecimalValue)
        {
            dv = (DecimalValue) inOther;
        }

        // XDMElementNode ==> Decimal
        else if(inOther instanceof XDMElementNode)
        {
            XDMElementNode node = (XDMElementNode)inOther;
            // The node's data always goes through the conversion step below, even when it already
            // is a DecimalValue.
            other = node.getData();  // Get data stored w/ node.
        }

        // XDMValue
        else if(inOther instanceof XDMValueImpl)
        {
            XDMValueImpl xv = (XDMValueImpl)inOther;
            if(xv.isSingleValue())
            {
                other = xv.getFirstValue();
                if(other instanceof DecimalValue)
                {
                    dv = (DecimalValue) other;
                    other = null;    // Discount clean-up code, below.
                }

                // If value is not a DecimalValue, it is processed below, in the "clean-up" step.
            }

            // Multi-value input value ==> iterate through & stop at first match.
            else
            {
                // Each item is compared recursively, so nested sequences and nodes are handled the
                // same way. The loop stops at the first item equal to this value. Otherwise result
                // is the outcome of the last item, and an empty sequence leaves -1. For example,
                // items 3 and 5 compared with 5 stop at the second item with 0.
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
        // "other" value is first value of XDMValue (need to convert to DecimalValue for compare)
        if(other != null)
        {
            // When no conversion to BT_DECIMAL exists, dv stays null and the method returns -1.
            if( XmlBaseType.isConvertible( other.getTypeId(), XmlBaseType.BT_DECIMAL, null) )
            {
                dv = new DecimalValue();
                XmlBaseType.convert( other, dv, null);
            }
        }

        // ----- Compare
        if(dv != null)
        {
            result = this.m_value.compareTo(dv.m_value);
        }

           return(result);
	}

    // MISC Xerces/XmlBase type methods

    public String toString()
    {
        return( m_value.toString());
    }

    public void toStringBuffer(FlexStringBuffer fsb, boolean append)
    {
        // With append false the buffer is cleared first, so it then holds only this value.
        if(!append)
            fsb.clear();

        fsb.append( m_value.toString());
    }

    public int                   getTypeId(){ return(m_typeId);}

    public short                 getKindId(){return super.getKindId();}

    public void                  save(DataOutputStream _ds){}

    // Misc XDMValue methods.
    public void                  clear()
    {
        // Resets to zero with scale 0 in place; the BigDecimal object itself is kept.
        m_value.setUnscaledValue(BigInteger.ZERO);
        m_value.setScaleX(0);
    }

    public void                  recycle(){}
    public XDMIterator           getIterator(){return null;}

    // Emits this value, converted to the type "toTypeId" where needed,
    // to the document handler.  Always returns 1.
    public int emitAll(int toTypeId, byte mode, BXDocHandler docHandler)
    {
        // Type ids 1 and 28 are emitted as this object itself; other ids go through
        // XmlBaseType.convert. When neither applies, other stays null and nothing reaches the
        // handler.
        XDMValue  other = null;

        // "To Value" is compatible with DecimalValue
        if( (toTypeId == XmlBaseType.ST_SAME)      ||
            (toTypeId == XmlBaseType.BT_DECIMAL )   )
        {
            other = this;
        }

        else if( XmlBaseType.isConvertible(this.m_typeId, toTypeId, null) )
        {
            other = XmlBaseType.convert(this, toTypeId, null);
        }

        else
        {
            FailUtil.assertFailure("DecimalValue:  unable to convert to type ID = " + toTypeId + ".");
        }

        if(other != null)
        {
            docHandler.bxSimpleValue((XDMSimpleValue) other);
        }
        return(1);
    }

    /**
     * Tells whether or not this object is equal to another.
     *
     * @param  n the DecimalValue to be compared with this DecimalValue.
     * @return true  If this DecimalValue is equal to other.
     */
    public boolean equals(DecimalValue n)
    {
            // This overloads rather than overrides Object.equals(Object), so collections and calls
            // typed as Object do not use it. A null argument throws NullPointerException.
            return m_value.equals(n.m_value);
    }

    // Methods for doing computations.
    /**
     * Adds a DecimalValue to this DecimalValue and returns the sum
     * in a DecimalValue.
     *
     * @param  other the DecimalValue that will be added to this one.
     * @param  result  A DecimalValue to store the result.  If this variable
     *                is null a new DecimalValue is created to store the result.
     * @return A DecimalValue containing the sum of the arguments.
     */
    public DecimalValue add(DecimalValue other, DecimalValue    result ,
                                                int             precision,
                                                int             scale,
                                                byte            flag)
    {
            // add, subtract, multiply and divide share these steps: compute into m_dec, optionally
            // adjust the scale, then copy into the output. Passing a result object avoids an
            // allocation; that object is overwritten and also returned. If anything throws, the
            // output keeps its prior contents (zero when newly created) and is returned once
            // FailUtil.assertFailure returns.
            DecimalValue myOutput = null;
            try
            {
                if(m_dec == null)
                    m_dec       = new DecimalValue();
                if(result != null)
                    myOutput    = result;
                else
                    myOutput    = new DecimalValue();

                m_dec.m_value = m_value.add(other.m_value); // Put sum in m_value
                if( (flag & DVF_IGNOREALL) == 0)
                {
                    // adjustResult returns a fresh object, so m_dec is replaced here and the
                    // previous scratch object is dropped.
                    m_dec = adjustResult(m_dec, precision, scale, flag);
                }
                m_dec.copyToOther(myOutput);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                FailUtil.assertFailure("DecimalValue:  ADD error.  " + e.getMessage());
            }

            return(myOutput);
    }

    /**
     * Subtracts a DecimalValue from this DecimalValue and returns the
     * difference in a DecimalValue.
     *
     * @param  other the DecimalValue that will be subtracted from this one.
     * @param  result  A DecimalValue to store the result.  If this variable
     *                is null a new DecimalValue is created to store the result.
     * @return A DecimalValue containing the result of the subtraction.
     */
    public DecimalValue subtract(DecimalValue other, DecimalValue   result ,
                                                     int            precision,
                                                     int            scale,
                                                     byte           flag)
    {
            DecimalValue myOutput = null;
            try
            {
                if( m_dec == null)
                    m_dec = new DecimalValue();
                if(result != null)
                    myOutput    = result;
                else
                    myOutput    = new DecimalValue();

                // Puts the difference into m_value
                m_dec.m_value = m_value.subtract(other.m_value);
                if( (flag & DVF_IGNOREALL) == 0)
                {
                    m_dec = adjustResult(m_dec, precision, scale, flag);
                }
                m_dec.copyToOther(myOutput);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                FailUtil.assertFailure("DecimalValue:  SUBTRACT error.  " + e.getMessage());
            }

        return(myOutput);
    }

    /**
     * Multiplies this DecimalValue by a DecimalValue and returns the product
     * in a DecimalValue.
     *
     * @param  other the DecimalValue that this one will be multiplied by.
     * @param  result  A DecimalValue to store the result.  If this variable
     *                is null a new DecimalValue is created to store the result.
     * @return A DecimalValue containing the result of the multiplication.
     */
    public DecimalValue multiply(DecimalValue other, DecimalValue   result ,
                                                     int            precision,
                                                     int            scale,
                                                     byte           flag)
    {
            DecimalValue myOutput = null;
            try
            {
                if( m_dec == null)
                    m_dec = new DecimalValue();
                if(result != null)
                    myOutput    = result;
                else
                    myOutput    = new DecimalValue();

                m_dec.m_value = m_value.multiply(other.m_value);
                if( (flag & DVF_IGNOREALL) == 0)
                {
                    m_dec = adjustResult(m_dec, precision, scale, flag);
                }
                m_dec.copyToOther(myOutput);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                FailUtil.assertFailure("DecimalValue:  MULTIPLY error.  " + e.getMessage());
            }

            return(myOutput);
    }


    /**
     * Divides this DecimalValue by a DecimalValue and returns the quotient
     * in a DecimalValue.
     *
     * @param  other the DecimalValue that this one will be divided by.
     * @param  result  A DecimalValue to store the result.  If this variable
     *                is null a new DecimalValue is created to store the result.
     * @return A DecimalValue containing the result of the division.
     */
    public DecimalValue divide(DecimalValue other,  DecimalValue   result ,
                                                    int            precision,
                                                    int            scale,
                                                    byte           flag)
    {
            DecimalValue myOutput = null;
            try
            {
                if( m_dec == null)
                    m_dec = new DecimalValue();
                if(result != null)
                    myOutput    = result;
                else
                    myOutput    = new DecimalValue();

                // The quotient's scale and rounding come from BigDecimal.divide with argument 4.
                // adjustResult can then reset the scale when DVF_SETSCALE is set and DVF_IGNOREALL
                // is not.
                m_dec.m_value = m_value.divide(other.m_value, 4);
                if( (flag & DVF_IGNOREALL) == 0)
                {
                    m_dec = adjustResult(m_dec, precision, scale, flag);
                }
                m_dec.copyToOther(myOutput);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                FailUtil.assertFailure("DecimalValue:  DIVIDE error.  " + e.getMessage());
            }

      return(myOutput);
    }

    //Absolute value function
    public DecimalValue abs(DecimalValue result)
    {
            // abs and negate have no try block, unlike the other operations, so an exception
            // reaches the caller.
            DecimalValue myOutput = null;

            // Make sure m_dec is instanciated
            if(m_dec == null)
                m_dec = new DecimalValue();

            if(result != null)
                myOutput    = result;
            else
                myOutput    = new DecimalValue();

            // Set result
            m_dec.m_value = m_value.abs();

            // Convert m_dec to myOutput
            m_dec.copyToOther(myOutput);

            return(myOutput);
    }//End of abs method


    // Negative function
    public DecimalValue negate(DecimalValue result)
    {
            DecimalValue myOutput = null;

            // Make sure m_dec is instanciated
            if(m_dec == null)
                m_dec = new DecimalValue();

            // Move result to m_dec
            if(result != null)
                myOutput    = result;
            else
                myOutput    = new DecimalValue();

            m_dec.m_value = m_value.negate();

            // Convert m_dec to output (result)
            m_dec.copyToOther(myOutput);

            return(myOutput);
    }//End of negate method


    //Signum function
    public int signum()
    {
        return(m_value.signum());
    }//End of signum method

    //Modulo function.
    public DecimalValue modulo(DecimalValue other, DecimalValue result)
    {
            DecimalValue myOutput = null;
            try
            {
                if( m_dec == null)
                    m_dec = new DecimalValue();
                if(result != null)
                    myOutput    = result;
                else
                    myOutput    = new DecimalValue();

                // The quotient is computed as in divide but with mode 1, and then brought to scale 0
                // with mode 1, so the result is a whole number taken from the quotient.
                m_dec.m_value = m_value.divide(other.m_value, 1);

                m_dec.m_value = m_dec.m_value.setScale(0, 1);  // This gives us the integer portion on a divide result ala "Modulo".
                m_dec.copyToOther(myOutput);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                FailUtil.assertFailure("DecimalValue:  MODULO error.  " + e.getMessage());
            }

          return(myOutput);
    }

    /**
     * floor, ceiling and round always return a value of scale 0. They differ only in the mode
     * passed to setScale: 3, 2 and 4.
     */
    public DecimalValue floor(DecimalValue result)
    {
            DecimalValue myOutput = null;
            try
            {
                if(m_dec == null)
                    m_dec = new DecimalValue();
                if(result != null)
                    myOutput    = result;
                else
                    myOutput    = new DecimalValue();

                m_dec.m_value = m_value.setScale(0, 3);
                m_dec.copyToOther(myOutput);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                FailUtil.assertFailure("DecimalValue:  FLOOR error.  " + e.getMessage());
            }

          return(myOutput);
    }

    public DecimalValue ceiling(DecimalValue result)
    {
            DecimalValue myOutput = null;
            try
            {
                if( m_dec == null)
                    m_dec = new DecimalValue();
                if(result != null)
                    myOutput    = result;
                else
                    myOutput    = new DecimalValue();

                m_dec.m_value = m_value.setScale(0, 2);
                m_dec.copyToOther(myOutput);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                FailUtil.assertFailure("DecimalValue:  CEILING error.  " + e.getMessage());
            }

          return(myOutput);
        }

    public DecimalValue round(DecimalValue result)
    {
            DecimalValue myOutput = null;
            try
            {
                if( m_dec == null)
                    m_dec = new DecimalValue();
                if(result != null)
                    myOutput    = result;
                else
                    myOutput    = new DecimalValue();

                m_dec.m_value = m_value.setScale(0, 4);
                m_dec.copyToOther(myOutput);
            }

            catch(Exception e)
            {
                e.printStackTrace();
                FailUtil.assertFailure("DecimalValue:  ROUND error.  " + e.getMessage());
            }

          return(myOutput);
    }

    //There are two switches, one for a precision check and one for setting the scale
    private DecimalValue adjustResult(DecimalValue input, int precision, int scale, byte flag)
    {
        // Starts as a copy of the input; only the scale may be adjusted.
        DecimalValue output = new DecimalValue(input);

        // Precision is only validated here; no step rounds the result to that many digits.
        if(precision < 1 && ((flag & DVF_SETPRECISION) != 0))
        {
            FailUtil.assertFailure("DecimalValue:  Precision must be greater than zero.");
        }

        // A scale of 0 is accepted. For example, 1.25 + 1.2 gives 2.45, which with DVF_SETSCALE
        // and scale 1 is rescaled with mode 4 to one fraction digit.
        if((flag & DVF_SETSCALE) != 0)
        {
            //Check to make sure the scale is a real quantity, it can't be a negative number.
            if(scale < 0)
            {
                FailUtil.assertFailure("DecimalValue:  Scale cannot be less than zero.");
            }

            output.m_value = input.m_value.setScale(scale, 4);
        }
        return output;

    }//End of adjustResult method

    /**
     * Get the 64 bit signed integer value for this DecimalValue
     *
     * @return  The 64 bit signed int value of the decimal value.
     */
    public long longValue()
    {
        return(m_value.longValue());
    }


//Save function
    public void dataSave(DataOutput dataOut)
                             throws IOException
    {
           // Stored as text via writeUTF, which fails with UTFDataFormatException once the encoded
           // string exceeds 65535 bytes. dataLoad parses the same text back.
           dataOut.writeUTF(m_value.toString());
    }

    public void dataLoad(DataInput dataIn)
                           throws IOException
    {
        String tempData = dataIn.readUTF();
        // Replaces the BigDecimal object instead of writing into it, and resets the type id so a
        // loaded value always reports 28.
        m_value = new BigDecimal(tempData);
        m_typeId = XmlBaseType.BT_DECIMAL;
    }

    public void close()
                            throws IOException
    {
        System.out.println("DecimalValue.close() NYI !!!");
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
