/*
 * Runs a for loop over the values of an input expression. Each time the child node runs out, the
 * next input value is emitted and the child is restarted. emitNode returns true for each result
 * from the child and false once the input ends.
 */
package com.pelrivan.xqsys.xqep;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.sys.util.Trace;

public class ForXQNode implements XQEPNode
{
  private static final int STATE_EVAL = 1;
  private static final int STATE_PASSTHROUGH = 2;

  private XQExpr m_InExp;
  private XQVar  m_var;
  XQEPNode       m_child;
  int            m_state = STATE_EVAL;

  private boolean DEBUG = true;
  public  ForXQNode( XQExpr  InExp, XQVar  var )
  {
    m_InExp = InExp;
    m_var = var;
  }

  public void reset() 
  {
    m_InExp.reset();
    m_state = STATE_EVAL;
    if( m_child != null )
      m_child.reset();
  }

  public boolean  emitNode() throws XDBException
  {
    boolean fDone = false;
    while ( !fDone )
    {
      // Example with inputs x1 and x2: the first call binds x1 and returns the child's true.
      // Later, when the child returns false, the state goes back to evaluation, x2 is emitted, and
      // the child is reset and run again.
      if ( m_state == STATE_EVAL )
      {
        m_child.reset();
        m_var.clear();

        int iRC = m_InExp.emit ( XQExpr.SCP_NEXT_VALUE, XQExprCB.ST_SAME );

        if(DEBUG){
            Trace.trace( "ForXQNode: Setting Var: " + 
              m_var.getName() + "\n");
            Trace.trace( "Value: " + m_var.getXDM().toString() );
        }
        if ( iRC != XQExpr.XQRC_OK )
          return false;
      }
      m_state = STATE_PASSTHROUGH;
      fDone = m_child.emitNode();
      if ( fDone == false )
        m_state = STATE_EVAL;
    }
    return fDone;
  }
  
  public void setChild ( XQEPNode  child )
  {
    m_child = child;
  }
}
