/*
 * Wraps an updateable source expression and, on each emit, reads the ID of the document that
 * source is currently on into m_did. Nothing is written to the doc handler. The return code is OK
 * unless m_fEOF is set, in which case it is end-reached, with the ID already read. getValue works
 * through XExprUtil.emitIntoXDM, and accept descends into the source.
 */
package com.pelrivan.xqsys.xqep;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.serverapi.DocumentId;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.xdm.XDMValue;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Stack;

/**
 * <br><b>XQ-EP DOCID EXPR</b><br><code>
 * Fetches the current document ID of the updateable source expression
 * on each emit.
 * </code>
 */
public class DocIDExpr extends XExpr implements XQExpr, XQExprQryPlan
{
  XQUpdateableExpr  m_updExpr; // Source Expr
  /**
   * Holds the ID read by the latest emit.
   */
  DocumentId  m_did;   // Current document ID

  private XDMValue    m_xdmvCurrent;
  private boolean     m_fEOF = false;

  public XQExpr  getSrcExpr () { return m_updExpr; }
  public void    setSrcExpr ( XQUpdateableExpr  updexpr )
  {
    m_updExpr = updexpr;
  }

  public void reset ()
  {
    m_updExpr.reset();
    m_fEOF = false;
  }

  // ---------------------------------------------------------------------
  // -- registerDefaultDocHandler()
  // Description:
  // ----------------------
  //    Sets the handler that receives the output.
  // ---------------------------------------------------------------------
  public void registerDefaultDocHandler ( BXDocHandler docHandler )
  {
    m_docHandler = docHandler;
  }


    public int    emit ( byte  scope, int  emitType )
      throws XDBException
  {
    if ( m_updExpr == null )
      FailUtil.assertFailure ( "Null ChildStep Source Expression." );

    int iRC = 0;
    if ( DEBUG )
    {
      verifyEmit ( scope, emitType, null );
      preTraceEmit ( "DocIDExpr[]", scope, emitType, null );
    }

    // The ID is taken before the end check, so it is refreshed even on a call that returns
    // end-reached.
    m_did = m_updExpr.getCurrentDocID ();
    // Writes a fixed message to standard output on every call.
    System.out.println ( "Revisit: Need to pool StringValue DocID's" );
    
    if ( m_fEOF )
      return XQRC_ENDREACHED;

    if ( DEBUG )
      postTraceEmit ( "DocIDExpr", iRC );

    return iRC;
  }

  
  
  
  public void initialize () throws XDBException
  {
    // initialize only checks that the source is set and sets the flag for the first getValue read;
    // it does not call the source's initialize.
    if ( m_updExpr == null )
      FailUtil.assertFailure ( "DocIDExpr.initialize(): Null SrcExpr. Likely Filter Var-Fixup not called !" );
    m_nvFlag = 1;
  }



  //----------------------------------------------------
  // getValue
  //----------------------------------------------------
  public XDMValue getValue ( byte  scope, int  typeId,
      XDMValue  reuse )
      throws XDBException
  {
    XDMValue    xdmvOut;

    if ( scope == SCP_ALLVALUES )
      FailUtil.assertFailure();

    if ( m_fEOF )
      return null;

    if ( XExprUtil.emitIntoXDM ( this, scope, m_xdm ) != XQRC_OK )
      return null;

    // The first read uses the flag set by initialize, and every later read uses 2.
    xdmvOut = m_xdm.getValue ( m_nvFlag, 0 );
    m_nvFlag = 2;

    return xdmvOut;
  }


  public void saveToFile ( BufferedWriter  bw, int  iIndentLevel )
      throws IOException
  {
    QryPlanUtil.writeExpr ( bw, "DocIDExpr", "", iIndentLevel );

    writeBase ( bw, iIndentLevel );

    // The source is cast to XQExprQryPlan, so it must implement that interface for the plan to be
    // saved.
    bwWrite ( bw, "SrcExpr:", iIndentLevel, true );
    ( (XQExprQryPlan)m_updExpr).saveToFile ( bw, iIndentLevel+1 );
  }


  // -----------------------------------------------
  // accept
  // -----------------------------------------------
  public boolean accept ( XQExprVisitor  visitor, Stack  stPath, Object ctx )
  {
    boolean  fVisited = false;

    if ( stPath != null )
      stPath.push( this );

    // If the visitor or the source reports a match, true is returned with this expression left on
    // the path stack; otherwise the entry is popped before returning false.
    if ( visitor.visitExpr ( this, stPath, ctx ) )
      return true;

    if ( m_updExpr !=null )
    {
      fVisited = m_updExpr.accept ( visitor, stPath, ctx );
      if ( fVisited )
        return true;
    }

    if ( stPath != null )
      stPath.pop();

    return false;
  }
}
