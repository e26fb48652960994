/*
 * Evaluates a let expression once over all its values, then forwards every emitNode to the child
 * until reset sets up evaluation again.
 */
package com.pelrivan.xqsys.xqep;

import com.pelrivan.goxmldb.XDBException;

public class LetXQNode implements XQEPNode
{
  private static final int STATE_EVAL = 1;
  private static final int STATE_NEXT = 2;

  private XQExpr m_LetExp;
  private XQVar  m_var;
  private XQEPNode m_child;
  private int    m_state;


  public  LetXQNode( XQExpr  LetExp, XQVar  var )
  {
    m_LetExp = LetExp;
    m_var = var;
    m_state = STATE_EVAL;
  }

  public void reset()
  {
    m_state = STATE_EVAL;
    m_LetExp.reset();
    if ( m_child != null )
      m_child.reset();
  }

  public boolean  emitNode() throws XDBException
  {
    if ( m_state == STATE_EVAL )
    {
      m_child.reset();
      m_var.clear();
      // The return code is not checked; the child runs on whatever the variable then holds.
      m_LetExp.emit ( XQExpr.SCP_ALLVALUES, XQExprCB.ST_SAME );
      m_state = STATE_NEXT;
    }
    return m_child.emitNode();
  }
  
  public void setChild ( XQEPNode  child )
  {
    m_child = child;
  }
}
