/*
 * Holds an XDM string value in a reusable character buffer, and every constructor and dataLoad
 * mark it with the string base type. It compares itself against other strings, against the data
 * text of element nodes, against single-item sequences that hold a string, and against attribute
 * value text. Any other kind yields -1. Content moves between instances through duplicate,
 * copyToOther and setData, and to data streams through dataSave and dataLoad, which both delegate
 * to the buffer. emitAll passes the value to a document handler only for the same-type or string
 * request.
 */
package com.pelrivan.sys.xml.xdm;

import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.util.SortObject;
import com.pelrivan.sys.xml.schema.XmlBaseType;
import com.pelrivan.sys.xml.util.BXDocHandler;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Implements SortObject so values can be written to and read back from data streams as sort keys;
 * the key methods ignore their key argument and use this value's own text.
 */
public class StringValue extends XDMSimpleValue implements SortObject 
{
  /**
   * Owned buffer holding the characters. getFSB hands out this same buffer, so changes made
   * through that reference change this value.
   */
  private FlexStringBuffer   m_value = new FlexStringBuffer();


  // ------------------------------------------------------------------
  public StringValue ()
  {
    super ();
    m_typeId = XmlBaseType.BT_STRING;
  }


  // ------------------------------------------------------------------
  public StringValue (String s)
  {
    super ();
    m_value.setFromString (s);
    m_typeId = XmlBaseType.BT_STRING;
  }


  // ------------------------------------------------------------------
  public StringValue (FlexStringBuffer fsb)
  {
    super ();
    fsb.copyToOther (m_value);
    m_typeId = XmlBaseType.BT_STRING;
  }


  // ------------------------------------------------------------------
  public Object duplicate ()
  {
    // Builds the duplicate from a String snapshot, so the new value gets its own freshly created
    // buffer.
    return new StringValue (m_value.toString());
  }


  // ------------------------------------------------------------------
  public void copyToOther (XDMValue other)
  {
    // Any other target kind triggers an assertion failure; for a string target, its text is
    // replaced with this text through setData.
    if (!(other instanceof StringValue))
      FailUtil.assertFailure ("StringValue.copyToOther:  Type ID's do not match.");

    ((StringValue) other).setData (m_value.toString());

  }


  // ------------------------------------------------------------------
  public int compareTo (Object obj)
  {
    // Casts to XDMValue and delegates with zero caller flags; the two-argument form never reads
    // the flags.
    return compareTo ((XDMValue)obj, (byte)0);
  }


  // ------------------------------------------------------------------
  public int compareTo (XDMValue xdmValue, byte callerFlags)
  {
    // Stays -1 for unsupported kinds and for cases with nothing to compare, such as an element
    // with null data or a sequence that is not a single string item.
    int res     = -1;

    if (xdmValue instanceof StringValue)
    {
      StringValue o_sv = (StringValue) xdmValue;
      res = m_value.compareTo (o_sv.m_value);
    }
    else
    if (xdmValue instanceof XDMElementNode)
    {
      XDMElementNode o_en = (XDMElementNode) xdmValue;
      XDMValue o_xdm = o_en.getData();
      if (o_xdm != null)
      {
        // The element's data is compared through its toString form, so typed data is compared as
        // text.
        String o_val = o_xdm.toString();
        res = m_value.compareTo (o_val);
      }
    }
    else
    if (xdmValue instanceof XDMValueImpl)
    {
      XDMValueImpl impl = (XDMValueImpl) xdmValue;
      if (impl.isSingleValue())
      {
        XDMValue xdm = impl.getFirstValue();
        // Only a single item that reports the string type id is compared; the item is then cast to
        // StringValue to reach its buffer.
        if (xdm.getTypeId() == XmlBaseType.BT_STRING)
        {
          StringValue sv = (StringValue) impl.getFirstValue();
          res = m_value.compareTo (sv.m_value);
        }
      }
    }
    else
    if (xdmValue instanceof XDMAttributeNode)
    {
      XDMAttributeNode o_attNode = (XDMAttributeNode) xdmValue;
      FlexStringBuffer s_val = new FlexStringBuffer();
      FlexStringBuffer o_val = o_attNode.getValueText();
      // Copies this value into a fresh buffer before comparing with the attribute's live value
      // text; this branch returns directly instead of going through res.
      toStringBuffer (s_val, false);
      return s_val.compareTo (o_val);
    }

    return res;
  }


  // ------------------------------------------------------------------
  public String toString()
  {
    return m_value.toString();
  }


  // ------------------------------------------------------------------
  public void toStringBuffer (FlexStringBuffer fsb, boolean append)
  {
    // With append false the target is cleared first; the characters are then passed to it through
    // the buffer's copyToOther.
    if (!append)
      fsb.clear();
    //
    m_value.copyToOther (fsb);
  }


  // ------------------------------------------------------------------
  public int getTypeId()
  {
    return m_typeId;
  }


  // ------------------------------------------------------------------
  public short getKindId ()
  {
    return super.getKindId();
  }


  // ------------------------------------------------------------------
  public void save (DataOutputStream dos)
  {
  }


  // ------------------------------------------------------------------
  /**
   *  Clears the value.
   */
  public void clear ()
  {
    m_value.clear();
  }


  // ------------------------------------------------------------------
  public void setData (String s)
  {
    m_value.setFromString (s);
  }


  // ------------------------------------------------------------------
  public void setData (FlexStringBuffer fsb)
  {
    m_value.clear();
    // Clears, then appends only the first length() characters of fsb's array, so the value matches
    // fsb's current text.
    m_value.append (fsb.toCharArray(), 0, fsb.length());
  }


  // ------------------------------------------------------------------
  public String getData ()
  {
    return m_value.toString();
  }


  // ------------------------------------------------------------------
  public FlexStringBuffer getFSB ()
  {
    return (m_value);
  }


  // ------------------------------------------------------------------
  /**
   *  Don't know what this means in this context.
   */
  public void recycle ()
  {
  }

  // ------------------------------------------------------------------
  /**
   *  Interface XDMValue
   */
  public XDMIterator getIterator ()
  {
    return null;
  }

  // ------------------------------------------------------------------
  /**
   *  Emits the string as a simple value when the requested type
   *  is 1 or 38; any other type is only reported.
   */
  public int emitAll (int typeId, byte valFlags, BXDocHandler docHandler)
  {
    // Only the two accepted type ids reach the handler. Other ids print a message, and the return
    // is 1 in both cases.
    switch (typeId)
    {
      case XmlBaseType.ST_SAME:
      case XmlBaseType.BT_STRING:
           docHandler.bxSimpleValue (this);
           break;
      default:
           System.out.println ("emitAll:  unable to convert to type: " + typeId + ".");
    }
    return 1;
  }



  // ---------------------------------------------------------------------
  // ----------  SortObject Interface ----------------------------------
  // ---------------------------------------------------------------------
  public void dataSave (DataOutput dOut) throws IOException
  {
    m_value.dataSave (dOut);
  }


  // ---------------------------------------------------------------------
  public void dataLoad (DataInput dIn) throws IOException
  {
    m_value.dataLoad (dIn);
    // Loading resets the type id to string, so an instance reused for loading reports the string
    // type whatever it held before.
    m_typeId = XmlBaseType.BT_STRING;
  }


  // ---------------------------------------------------------------------
  /**
   *  Method for SortObject.  Not implemented.
   */
  public void close () throws IOException
  {
    System.out.println ("StringValue.close() NYI !!!");
  }


  // ---------------------------------------------------------------------
  /**
   *  Save routine.
   */
  public void dataSaveKey (Object key, DataOutput dOut)
    throws IOException
  {
    // The key argument is not used; the value writes its own text.
    dataSave (dOut);
  }


  // ---------------------------------------------------------------------
  /**
   *  Load routine -- the opposite of the previous method.
   */
  public void dataLoadKey (Object key, DataInput dIn)
    throws IOException
  {
    // The key argument is not used; the value is read into this instance's buffer.
    dataLoad (dIn);

  }


  // ---------------------------------------------------------------------
  public int prefixCompare (StringValue other, int maxLen)
  {
    // Compares at most maxLen leading characters of both buffers through the static helper; other
    // must not be null, since its buffer is read directly.
    return FlexStringBuffer.prefixCompareI (m_value, other.m_value, maxLen);
  }


}

// ==== END OF FILE ===================================================
