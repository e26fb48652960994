/*
 * Base for document nodes, holding a DocumentInfo that supplies the URI and id used for ordering,
 * display and the start-document event. compareTo orders document nodes by URI and then by id.
 * getValue and getFirstValue assert failure, because a document has no value of its own. Output
 * goes through emitAll, which walks the whole tree via XDMUtil, or through emitStart followed
 * later by emitEnd. emitEnd must come after an emit call, since it uses the handler stored there.
 */
package com.pelrivan.sys.xml.xdm;

import com.pelrivan.sys.util.Duplicatable;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.util.BXDocHandler;

import java.io.DataOutputStream;

public abstract class XDMDocumentNode extends  XDMNode
                                      implements Duplicatable
{
  //---------------------------------------------------------
  protected DocumentInfo  m_docInfo;
  /**
   * Set by emitAll or emitStart and read by emitEnd; the constructor taking DocumentInfo leaves it
   * at the default null.
   */
  protected BXDocHandler  m_docHandler;


  //---------------------------------------------------------
  public XDMDocumentNode ()
  {
    m_docInfo     = null;
    m_docHandler  = null;
  }
  

  //---------------------------------------------------------
  public XDMDocumentNode (DocumentInfo docInfo)
  {
    m_docInfo = docInfo;
  }

  //---------------------------------------------------------
  public abstract Object      duplicate();
  //
  public abstract void        copyToOther (XDMValue other);



  public void setDocInfo (DocumentInfo docInfo)
  {
    m_docInfo = docInfo;
  }


  public DocumentInfo getDocInfo ()
  {
    return (m_docInfo);
  }


  public FlexStringBuffer getDocumentId ()
  {
    // Requires docInfo to be set, otherwise this call fails on null.
    return (m_docInfo.getDocId());
  }


  //---------------------------------------------------------
  public int compareTo (XDMValue other, byte callerFlags)
  {
    // Stays -1 when the other value is neither a document node nor a sequence whose first item is
    // one.
    int res =-1;
    XDMDocumentNode otherDoc = null;

    if (other instanceof XDMValueImpl)
    {
      XDMValue otherXDMValue = ((XDMValueImpl) other).getFirstValue();

      if (otherXDMValue != null)
      {
        if (otherXDMValue instanceof XDMDocumentNode)
        {
          otherDoc = (XDMDocumentNode) otherXDMValue;
        }
      }
    }
    else
    if (other instanceof XDMDocumentNode)
    {
      otherDoc = (XDMDocumentNode) other;
    }
    //
    //
    if (otherDoc != null)
    {
      // Documents order by URI first; equal URIs then order by document id, shorter ids first
      // and ids of equal length by their text, so numeric ids order by value.
      FlexStringBuffer thisKey = new FlexStringBuffer();
      // Both nodes must have DocumentInfo; the URIs are copied into fresh buffers so the buffer
      // compareTo can be used.
      thisKey.append (m_docInfo.getDocURI().toCharArray(), 0, m_docInfo.getDocURI().length());
      FlexStringBuffer thatKey = new FlexStringBuffer();
      DocumentInfo otherInfo = otherDoc.getDocInfo();
      thatKey.append (otherInfo.getDocURI().toCharArray(), 0, otherInfo.getDocURI().length());
      res = thisKey.compareTo (thatKey);
      if (res == 0)
      {
        String thisId = m_docInfo.getDocId().toString();
        String thatId = otherInfo.getDocId().toString();
        // For example, ids 9 and 10 differ in length, so 9 sorts first; a plain text compare would
        // put 10 first.
        if (thisId.length() != thatId.length())
          res = (thisId.length() < thatId.length()) ? -1 : 1;
        else
          res = thisId.compareTo (thatId);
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
    fsb.append ("DOCUMENT NODE : ");
    fsb.append (m_docInfo.getDocURI().toCharArray(), 0, m_docInfo.getDocURI().length());
    fsb.append (" : ");
    // The id is appended through its toString form after the URI and a separator.
    fsb.append (m_docInfo.getDocId().toString());
  }


  //---------------------------------------------------------
  public int getTypeId()
  {
    return 0;
  }


  //---------------------------------------------------------
  public short getKindId ()
  {
    return XDMValue.XVK_DOCNODE;
  }


  //---------------------------------------------------------
  public void save (DataOutputStream dos)
  {
  }



  //---------------------------------------------------------
  /**
   *  Frees its resources.
   */
  public void clear ()
  {
    // Drops the DocumentInfo reference but keeps the handler, so emitEnd can still reach it.
    super.clear();
    //
    m_docInfo = null;
  }


  //---------------------------------------------------------
  public void recycle ()
  {
  }


  //---------------------------------------------------------
  /*
   *  Interface XDMValue
   */
  public XDMIterator getIterator ()
  {
    return null;
  }


  //---------------------------------------------------------
  public XDMValue getFirstValue ()
  {
    FailUtil.assertFailure ("DocNodes don't have 'values'.");
    return null;
  }



  //---------------------------------------------------------
  /**
   *  Interface XDMValue
   */
  public XDMValue getValue (byte valFlags, int typeId)
  {
    FailUtil.assertFailure ("DocNodes don't have 'values'.");
    return null;
  }



  //---------------------------------------------------------
  /**
   *  Emits the whole node tree to the given handler.
   */
  public int emitAll (int typeId, byte valFlags, BXDocHandler docHandler)
  {
    m_docHandler = docHandler;
    // The traversal starts at this node with the all-nodes flag and sends events to docHandler;
    // typeId and valFlags are not used.
    XDMUtil.traverseNodeTree (this, XDMUtil.XUN_ALLNODES, docHandler);
    return 1;
  }


  //---------------------------------------------------------
  /**
   *  Starts the document at the handler; emitEnd() closes it.
   */
  public boolean emitStart (BXDocHandler docHandler)
  {
    m_docHandler = docHandler;
    DocumentInfo    docInfo = getDocInfo();
    // The DocumentInfo may be null here if none was set.
    m_docHandler.bxStartDocument (docInfo);
    //
    return true;
  }


  //---------------------------------------------------------
  /**
   *  Ends the document at the handler set by emitStart().
   */
  public boolean emitEnd ()
  {
    // Uses the handler stored by the last emitStart or emitAll; calling this before either fails
    // on a null handler.
    m_docHandler.bxEndDocument ();
    return true;
  }


}

// ==== END OF FILE ===================================================
