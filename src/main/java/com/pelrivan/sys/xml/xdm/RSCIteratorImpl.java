package com.pelrivan.sys.xml.xdm;

import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.xml.schema.XmlBaseType;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.xqsys.fe.rsc.RSCollector;
import com.pelrivan.xqsys.fe.rsc.SDocumentNode;
import com.pelrivan.xqsys.fe.rsc.SElementNode;

/**
 * Walks the sequence of an XDMValueImpl that is also an RSCollector, yielding only entries the
 * collector reports as emittable.
 */
public class RSCIteratorImpl implements XDMIterator
{
  // -------------------------------------------------------------------
  private XDMValueImpl      m_xdm       = null;
  private int               m_pos       = -1;
  /**
   * AT_END is a sentinel outside any index range, so isAtEnd() is never confused with a real
   * position.
   */
  private static final int  AT_START    = -1;
  private static final int  AT_END      = -99;


  // -------------------------------------------------------------------
  public RSCIteratorImpl (XDMValue xdm)
  {
    // The value must be an XDMValueImpl here and an RSCollector when next() or emitCurrent() runs,
    // or the casts throw ClassCastException.
    m_xdm       = (XDMValueImpl) xdm;
  }

  // -------------------------------------------------------------------
  /**
   *  Hasn't been started so far.
   */
  public boolean isAtStart()
  {
    return (m_pos == AT_START);
  }


  // -------------------------------------------------------------------
  public boolean isAtEnd()
  {
    return (m_pos == AT_END);
  }


  // -------------------------------------------------------------------
  /**
   *  Advances to the next emittable node; returns 5 when exhausted, 1 otherwise.
   */
  public int next ()
  {
    // Once exhausted, every further call returns 5 until reset().
    if (m_pos == AT_END)
      return 5;
    else
    if (m_pos == AT_START)
      m_pos++;

    // From the start the position first moves from -1 to index 0; an empty sequence ends at once.
    if (m_pos >= m_xdm.m_seq.size())
    {
      m_pos = AT_END;
      return 5;
    }

    XDMNode currNode = (XDMNode) m_xdm.m_seq.elementAt (m_pos);
    RSCollector rscColl = (RSCollector) m_xdm;
    // Starting at the current position, entries the collector declines are skipped; running past
    // the last entry switches to AT_END.
    while (rscColl.hasEmittableNode (currNode) == false)
    {
      m_pos++;
      if (m_pos >= m_xdm.m_seq.size())
      {
        m_pos = AT_END;
        return 5;
      }
      currNode = (XDMNode) m_xdm.m_seq.elementAt (m_pos);
    }

    return 1;
  }


  public void reset ()
  {
    m_pos = AT_START;
  }


  // -------------------------------------------------------------------
  public XDMValue getCurrent (XDMValue placeHolder, int valType, byte itemCard)
  {
    // Without a placeholder the current entry itself is returned, except that a text node asked
    // for as type 38, the StringValue type id, comes back as a new StringValue.
    if (placeHolder == null)
    {
      placeHolder = null;
      XDMValue curr = (XDMValue) m_xdm.m_seq.elementAt (m_pos);
      if ((curr instanceof XDMTextNode) && (valType == XmlBaseType.BT_STRING))
      {
        XDMTextNode tn = (XDMTextNode) curr;
        StringValue sv = new StringValue (tn.getBuffer().toString());
        placeHolder = sv;
      }
      else
        placeHolder = curr;
    }
    else
    {
      // With a placeholder the data is copied into it and null is returned.
      XDMValue curr = (XDMValue) m_xdm.m_seq.elementAt (m_pos);
      if (placeHolder.getTypeId() == curr.getTypeId())
        curr.copyToOther (placeHolder);
      else
      if (   (curr instanceof XDMTextNode)
          && (placeHolder instanceof StringValue) 
          && (valType == XmlBaseType.BT_STRING))
      {
        XDMTextNode tn = (XDMTextNode) curr;
        StringValue sv = (StringValue) placeHolder;  
        sv.setData (tn.getBuffer().toString());
      }
      else
      {
        // Any other pairing of types is reported through FailUtil.
        FailUtil.assertFailure ("RSCIterator.getCurrent:  unable to convert "
          + XmlBaseType.getTypeName (curr.getTypeId())
          + " to "
          + XmlBaseType.getTypeName (valType));
      }
      placeHolder = null;
    }
    return placeHolder;
  }


  // -------------------------------------------------------------------
  public void emitCurrent (BXDocHandler docHandler)
  {
    RSCollector rscColl = (RSCollector) m_xdm;
    rscColl.registerDocHandler (docHandler);
    XDMValue curr = (XDMValue) m_xdm.m_seq.elementAt (m_pos);
    try
    {
      XDMNode currNode = null;
      if (curr instanceof SElementNode)
      {
        currNode = (SElementNode) curr;
      }
      else
      if (curr instanceof SDocumentNode)
      {
        currNode = (SDocumentNode) curr;
      }
      else
      {
        FailUtil.assertCondition ((curr instanceof XDMNode)
                           , "Fatal:  RSCIterator can only emit Document/Element Nodes.");
      }
      rscColl.emitNextNode (currNode);
    }
    catch (Exception excp)
    {
      // Exceptions raised while emitting are reported through FailUtil with their message only.
      FailUtil.assertFailure ("RSCIterator:  " + excp.getMessage());
    }


  }

}

// ==== END OF FILE ===================================================
