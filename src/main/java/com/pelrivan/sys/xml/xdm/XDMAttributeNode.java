/*
 * Base for attribute nodes that hold a name, namespace info, an optional typed value and the
 * attribute's text, and pass them to a document handler. When typed data is set, it decides the
 * reported type id, while the value text is what comparisons use. getValue hands out one value per
 * pass, guarded by the ready flag, and wraps the text in a new StringValue when no typed data is
 * set. emitAll and emitStart both record the handler and call bxAttribute with name, namespace
 * info, data and text.
 */
package com.pelrivan.sys.xml.xdm;

import com.pelrivan.sys.util.Duplicatable;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.util.BXDocHandler;

import java.io.DataOutputStream;

public abstract class XDMAttributeNode extends  XDMNode
                                       implements Duplicatable
{
  //---------------------------------------------------------
  protected FlexStringBuffer m_name     = new FlexStringBuffer();
  protected int              m_nsInfo ;
  /**
   * Copied and cleared, but getTypeId reports the data's type instead, so this field does not
   * change the reported type.
   */
  protected int              m_typeId ;
  protected XDMValue         m_data   ; // single simple value, maybe null
  /**
   * The attribute's value text; comparisons read it, and getValue wraps it as a StringValue when
   * m_data is null.
   */
  protected FlexStringBuffer m_fsb ;
  //
  protected BXDocHandler     m_docHandler;
  //
  protected boolean          m_bReadyToEmit ;


  // ---------------------------------------------------------
  public XDMAttributeNode ()
  {
    m_nsInfo        = 0;
    m_typeId        = 0;
    m_data          = null;
    m_fsb           = new FlexStringBuffer();
    m_docHandler    = null;
    // Starts ready, so the first getValue call returns a value even without the first-value flag.
    m_bReadyToEmit  = true;
  }
  

  // ---------------------------------------------------------
  public abstract Object duplicate();

  public abstract void   copyToOther (XDMValue other);

  /**
   * Copies every field except the emit flag into other; typed data is duplicated, while the
   * handler reference is shared.
   */
  private void   copyToOther (XDMAttributeNode other)
  {
    m_name     .copyToOther (other.m_name);
    //
    other.m_nsInfo         = m_nsInfo       ;
    other.m_typeId         = m_typeId       ;
    //
    if (m_data != null) other.m_data  = (XDMValue) m_data.duplicate(); 
    else                other.m_data  = null;
    //
    m_fsb      .copyToOther (other.m_fsb);
    //
    other.m_docHandler  = m_docHandler;
  }


  // ------------------------------------------------------------------
  public void setName (String name)
  {
    // Clears before appending, so the name is replaced rather than extended.
    m_name.clear();
    m_name.append (name);
  }


  //-------------------------------------------------------------
  public String getName ()
  {
    return (m_name.toString());
  }


  // ------------------------------------------------------------------
  public void setNSInfo (int nsInfo)
  {
    m_nsInfo = nsInfo;
  }


  //---------------------------------------------------------------
  public int getNSInfo ()
  {
    return (m_nsInfo);
  }


  // ------------------------------------------------------------------
  public void setData (XDMValue xdm)
  {
    // Stores the reference as given; getValue and getFirstValue later return this same object.
    m_data = xdm;
  }


  // ------------------------------------------------------------------
  public XDMValue getData ()
  {
    return m_data;
  }


  // ------------------------------------------------------------------
  public void setValueText (FlexStringBuffer fsb)
  {
    // Clears first, then lets fsb pass its text into this buffer.
    m_fsb.clear();
    fsb.copyToOther (m_fsb);
  }


  // ------------------------------------------------------------------
  public FlexStringBuffer getValueText ()
  {
    // Returns the live buffer; StringValue.compareTo reads it directly, and changes through it
    // alter this attribute.
    return (m_fsb);
  }


  // ------------------------------------------------------------------
  public int compareTo (XDMValue other, byte callerFlags)
  {
    int res =-1;
    XDMAttributeNode otherAttr = null;

    if (other instanceof XDMValueImpl)
    {
      // A sequence counts only through its first item, and that item must itself be an attribute.
      XDMValue otherXDMValue = ((XDMValueImpl) other).getFirstValue();

      if (otherXDMValue != null)
      {
        if (otherXDMValue instanceof XDMAttributeNode)
        {
          otherAttr = (XDMAttributeNode) otherXDMValue;
        }
      }
    }
    else
    if (other instanceof XDMAttributeNode)
    {
      otherAttr = (XDMAttributeNode) other;
    }
    else
    if (other instanceof StringValue)
    {
      StringValue sv = (StringValue) other;
      FlexStringBuffer fsb = new FlexStringBuffer();
      sv.toStringBuffer (fsb, false);
      // Against a string only the value text is compared, and the attribute name plays no part.
      return m_fsb.compareTo (fsb);
    }
    //
    //
    if (otherAttr != null)
    {
      // Keys are built as name=text, and both keys start with this attribute's name. The outcome
      // therefore follows the value texts: with name n and texts a and b, the keys are n=a and
      // n=b.
      FlexStringBuffer thisKey = new FlexStringBuffer();
      thisKey.append (m_name.toCharArray(), 0, m_name.length());
      thisKey.append ("=");
      thisKey.append (m_fsb.toCharArray(), 0, m_fsb.length());

      FlexStringBuffer thatKey = new FlexStringBuffer();
      thatKey.append (m_name.toCharArray(), 0, m_name.length());
      thatKey.append ("=");
      thatKey.append (otherAttr.m_fsb.toCharArray(), 0, otherAttr.m_fsb.length());
      res = thisKey.compareTo (thatKey);
    }

    return res;
  }


  // ------------------------------------------------------------------
  public abstract String toString ();


  // ------------------------------------------------------------------
  public void toStringBuffer (FlexStringBuffer fsb, boolean append)
  {
    // toString comes from the subclass.
    if (!append)
      fsb.clear();
    //
    fsb.append (toString());
  }



  // ------------------------------------------------------------------
  public int getTypeId()
  {
    // Without typed data the type is 0; the m_typeId field is not read here.
    if (m_data != null)
      return m_data.getTypeId();
    else
      return 0;
  }


  // ------------------------------------------------------------------
  public short getKindId ()
  {
    return XDMValue.XVK_ATTRIBUTENODE;
  }


  // ------------------------------------------------------------------
  public void save (DataOutputStream dos)
  {
  }



  // ------------------------------------------------------------------
  /**
   *  Frees its resources.
   */
  public void clear ()
  {
    // The emit flag is left as it is.
    super.clear();
    //
    m_name.clear();
    m_nsInfo = 0;
    m_typeId = 0;
    m_data   = null;
    m_fsb.clear();
  }


  // ------------------------------------------------------------------
  public void recycle ()
  {
  }


  // ------------------------------------------------------------------
  /*
   *  Interface XDMValue
   */
  public XDMIterator getIterator ()
  {
    return null;
  }


  // ------------------------------------------------------------------
  public XDMValue getFirstValue ()
  {
    // Could be null
    return m_data;
  }


  // ------------------------------------------------------------------
  /**
   *  Interface XDMValue
   *  Hands out the value once; a flag of 1 re-arms it.  Without typed
   *  data the value text is returned as a StringValue.
   */
  public XDMValue getValue (byte valFlags, int typeId)
  {
    XDMValue xdm = null;
    //
    //
    if (valFlags == FIRST_VALUE)
      m_bReadyToEmit = true;
    //
    //
    if (m_bReadyToEmit)
    {
      // Clearing the flag before returning means the next call without the first-value flag
      // returns null, which ends the pass.
      m_bReadyToEmit = false;
      //
      // m_data could be null!
      //
      if (m_data == null)
        xdm = new StringValue (m_fsb);
      else
        xdm = m_data;
    }
    else
    {
      xdm = null;
    }
    //
    return xdm;
  }



  // ------------------------------------------------------------------
  /**
   *  Emits the attribute to the given handler.
   */
  public int emitAll (int typeId, byte valFlags, BXDocHandler docHandler)
  {
    //
    m_docHandler = docHandler;
    // typeId and valFlags are ignored; the attribute always goes out as one bxAttribute call.
    emitStart (m_docHandler);
    //
    return 1;
  }


  // ------------------------------------------------------------------
  /**
   *  Passes name, namespace info, data and value text to the handler.
   */
  public boolean emitStart (BXDocHandler docHandler)
  {
    m_docHandler = docHandler;
    // The name goes out as a String, while data (possibly null) and value text are passed as the
    // stored objects.
    m_docHandler.bxAttribute (m_name.toString(), m_nsInfo, m_data, m_fsb);
    return true;
  }


}

// ==== END OF FILE ===================================================
