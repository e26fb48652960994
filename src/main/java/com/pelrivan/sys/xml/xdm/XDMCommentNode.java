/*
 * Base for comment nodes that keep their text in a buffer and report it to a document handler
 * through bxComment. getValue yields the node itself once per pass, controlled by a ready flag
 * that a first-value request resets. Comparisons look only at the text, against another comment
 * node or against a sequence whose first item is one.
 */
package com.pelrivan.sys.xml.xdm;

import com.pelrivan.sys.util.Duplicatable;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.util.BXDocHandler;

import java.io.DataOutputStream;

public abstract class XDMCommentNode extends  XDMNode
                                     implements Duplicatable
{
  //---------------------------------------------------------
  protected FlexStringBuffer m_buf;
  /**
   * Starts true, so the first getValue call returns this node without a re-arm.
   */
  protected boolean          m_bReadyToEmit ;

  public XDMCommentNode ()
  {
    m_buf = new FlexStringBuffer();
    m_bReadyToEmit  = true;
  }


  //---------------------------------------------------------
  public abstract Object  duplicate();
  //
  public abstract void copyToOther (XDMValue other);


  //---------------------------------------------------------
  public void setBuffer (FlexStringBuffer textBuf)
  {
    // Replaces the content by letting textBuf pass its text into this buffer.
    textBuf.copyToOther (m_buf);
  }


  //---------------------------------------------------------
  public void appendBuffer (FlexStringBuffer textBuf)
  {
    // Adds textBuf's first length() characters after the existing text.
    m_buf.append (textBuf.toCharArray(), 0, textBuf.length());
  }


  //---------------------------------------------------------
  public FlexStringBuffer getBuffer ()
  {
    // Returns the live buffer, so edits through it change the comment.
    return (m_buf);
  }


  //---------------------------------------------------------
  public char [] toCharArray ()
  {
    return (m_buf.toCharArray());
  }


  //---------------------------------------------------------
  public int length ()
  {
    return (m_buf.length());
  }


  //---------------------------------------------------------
  public int compareTo (XDMValue other)
  {
    // Stays -1 for any other kind, including a sequence whose first item is null or not a comment.
    int res =-1;
    XDMCommentNode other_ctNode = null;

    if (other instanceof XDMCommentNode)
    {
      other_ctNode = (XDMCommentNode) other;
      res = m_buf.compareTo (other_ctNode.m_buf);
    }
    else
    if (other instanceof XDMValueImpl)
    {
      XDMValue otherXDMValue = ((XDMValueImpl) other).getFirstValue();

      if (otherXDMValue != null)
      {
        if (otherXDMValue instanceof XDMCommentNode)
        {
          other_ctNode = (XDMCommentNode) otherXDMValue;
          res = m_buf.compareTo (other_ctNode.m_buf);
        }
      }
    }

    return res;
  }


  //---------------------------------------------------------
  public abstract String toString ();


  //---------------------------------------------------------
  public void toStringBuffer (FlexStringBuffer fsb, boolean append)
  {
    if (!append)
      fsb.clear();
    //
    fsb.append ("COMMENT NODE: '");
    // Wraps the text in a label and quotes, so the text hi becomes COMMENT NODE: 'hi'.
    fsb.append (m_buf.toCharArray(), 0, m_buf.length());
    fsb.append ("'");
  }


  // ------------------------------------------------------------------
  public int getTypeId()
  {
    // Comments carry no typed value, so the type id is 0.
    return 0;
  }


  // ------------------------------------------------------------------
  public short getKindId ()
  {
    return XDMValue.XVK_COMMENTNODE;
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
    super.clear();
    //
    m_buf.clear();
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
  /**
   *  Interface XDMValue
   *  Hands out this node once; a flag of 1 re-arms it.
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
      m_bReadyToEmit = false;
      // Returns this node itself, not a copy, so callers see later changes to its text.
      xdm = this;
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
   *  Emits the comment to the given handler.
   */
  public int emitAll (int typeId, byte valFlags, BXDocHandler docHandler)
  {
    // typeId and valFlags are ignored; the comment is one handler call.
    emitStart (docHandler);
    return 1;
  }


  // ------------------------------------------------------------------
  /**
   *  Passes the comment text to the handler.
   */
  public boolean emitStart (BXDocHandler docHandler)
  {
    docHandler.bxComment (m_buf);
    return true;
  }


}

// ==== END OF FILE ===================================================
