/*
 * Represents the context item. Every emit is forwarded unchanged to the source expression with the
 * same scope and emit type, so the source writes straight to the handler this expression holds.
 * registerDefaultDocHandler and initialize both hand that handler down to the source, and
 * initialize throws if no source is set. getExprStack flattens the chain below this expression
 * onto a stack, with this expression on top.
 */
package com.pelrivan.xqsys.xqep;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.xdm.XDMValue;
import com.pelrivan.sys.xml.xdm.XDMValueImpl;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Stack;

/**
 * <br><b>XQ-EP "." EXPR</b><br><code>
 * The current focus ".": passes the output of its source
 * expression through unchanged.
 * 
 * No Other, predicate parm
 * </code>
 */
public class DotExpr extends XExpr implements XQExpr, XQExprQryPlan
{
  private boolean              m_fEOF = false;
  XQExpr  m_srcExpr;             // Source Expression

  private boolean  m_fDesc = false; // Descending again

  public  boolean  isDescending()
  {
    return m_fDesc;
  }


  public XQExpr  getSrcExpr () { return m_srcExpr; }
  public void    setSrcExpr ( XQExpr  srcexpr )
  {
    m_srcExpr = srcexpr;
  }

  //----------------------------------------------------------
  public void reset ()
  {
    if ( m_srcExpr != null )
      m_srcExpr.reset();
    m_fEOF = false;
  }
  //----------------------------------------------------------


  //----------------------------------------------------------
  public void registerDefaultDocHandler ( BXDocHandler docHandler )
  {
    // The source gets the same handler, so its output goes straight to it and does not pass
    // through this expression.
    m_docHandler = docHandler;
    if ( m_srcExpr != null )
      m_srcExpr.registerDefaultDocHandler ( m_docHandler );
  }
  //----------------------------------------------------------




  //----------------------------------------------------------
  // emit()
  //   returns RC
  //      0 for OK
  //     +1 for EOF
  //----------------------------------------------------------
  public int emit ( byte  scope, int  emitType )
      throws XDBException
  {
    // emit needs a source, so setSrcExpr must be called before any emit.
    if ( m_srcExpr == null )
      FailUtil.assertFailure ( "Null ChildStep Source Expression." );

    int              iRC=0;

    if ( DEBUG )
    {
      verifyEmit ( scope, emitType, null );
      preTraceEmit ( "DotExpr[.]", scope, emitType, null );
    }

    if ( m_fEOF )
      return XQRC_ENDREACHED;

    // Pass By
    iRC = m_srcExpr.emit ( scope, emitType );

    if ( DEBUG )
      postTraceEmit ( "DotExpr", iRC );

    return iRC;
  }



  //-------------------------------------------------------------
  // initialize()
  //-------------------------------------------------------------
  public void initialize () throws XDBException
  {
    if ( m_srcExpr == null )
      throw new RuntimeException ( "Null Source Expr. A valid Source expression was not specified for DotExpr." );
    // The handler is passed down again here, so a handler registered before the source was set
    // still reaches it.
    m_srcExpr.registerDefaultDocHandler( m_docHandler );
    m_srcExpr.initialize();
  }


  // -----------------------------------------------------
  // getValue()
  // -----------------------------------------------------
  public XDMValue getValue ( byte  scope, int  typeId, XDMValue  reuse )
      throws XDBException
  {
    if ( scope == SCP_ALLVALUES )
      FailUtil.assertFailure();

    if ( m_fEOF )
      return null;

    XDMValue    xdmvOut;

    xdmvOut = null;
    // The holder is created on first use and then reused on every later read.
    if ( m_xdm == null )
      m_xdm = new XDMValueImpl();
    if ( XExprUtil.emitIntoXDM ( this, scope, m_xdm ) != XQRC_OK )
      return null;

    // The first read uses whatever m_nvFlag holds, and every later read uses 2.
    xdmvOut = m_xdm.getValue ( m_nvFlag, 0 );
    m_nvFlag = 2;

    return xdmvOut;
  }




  //-----------------------------------------------
  // Query Plan Saving / Loading
  //-----------------------------------------------
  public void saveToFile ( BufferedWriter  bw, int  iIndentLevel )
      throws IOException
  {
    QryPlanUtil.writeExpr ( bw, "DotExpr", ".", iIndentLevel );
    writeBase ( bw, iIndentLevel );

    // The SrcExpr label is written even when no source subtree follows it.
    bwWrite ( bw, "SrcExpr:", iIndentLevel, true );
    if ( m_srcExpr != null )
      ( (XQExprQryPlan)m_srcExpr).saveToFile ( bw, iIndentLevel + 1 );
  }


  // -----------------------------------------------
  // accept
  // -----------------------------------------------
  public boolean accept ( XQExprVisitor  visitor, Stack  stPath, Object ctx )
  {
    boolean  fVisited = false;

    if ( stPath != null )
      stPath.push( this );

    if ( visitor.visitExpr ( this, stPath, ctx ) )
      return true;

    if ( m_srcExpr !=null )
    {
      fVisited = m_srcExpr.accept ( visitor, stPath, ctx );
      if ( fVisited )
        return true;
    }

    if ( stPath != null )
      stPath.pop();

    return false;
  }


  public void  getExprStack ( Stack  stack )
  {
    // Path and nested dot sources add their own entries first. These two checks are separate from
    // the chain below, so a source that matches both groups is handled by each.
    if(m_srcExpr instanceof XPathExpr)
    {
        ((XPathExpr)m_srcExpr).getExprStack(stack);
    }
    if(m_srcExpr instanceof DotExpr)
    {
        ((DotExpr)m_srcExpr).getExprStack(stack);
    }
    // Only one of filter, root or variable applies: a filter adds its entries, a root pushes
    // itself, and a variable adds the expressions from getOptExprs when that result is not null.
    if ( m_srcExpr instanceof XFilterExpr )
    {
      (  (XFilterExpr)m_srcExpr).getExprStack ( stack );
    }
    else if ( m_srcExpr instanceof XDBRootExpr )
    {
      stack.push ( m_srcExpr );
    }
    else if ( m_srcExpr instanceof XVarExpr )
    {
      Stack  sVarBindExpr = ( (XVarExpr)m_srcExpr).getOptExprs();
      if ( sVarBindExpr != null )
        stack.addAll ( sVarBindExpr );
    }

    // Pushed last, so this expression ends on top. For example, with a root source the stack gains
    // the root and then this expression.
    stack.push ( this );
  }
}
