package com.pelrivan.xqsys.xqep;

import com.pelrivan.goxmldb.XDBException;

/**
 * setChild links the next plan node. emitNode is called repeatedly after reset.
 */
public interface XQEPNode
{
  /** Sets the child node. */
  public void setChild( XQEPNode child );

  /** Calls reset. */
  public void reset();
  
  /** Emits the next node. */
  public boolean emitNode()
    throws XDBException;
}
