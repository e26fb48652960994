/*
 * Removes adjacent repeats from the values of a source expression. Each value pulled from the
 * source is compared with the last one passed on, and only a value that differs is written to the
 * doc handler. emitNext does one such step, skipping repeats until it finds a new value or the
 * source ends. emitAll repeats emitNext until it returns something other than OK. Only neighbours
 * are compared, so the sequence a, a, b, a comes out as a, b, a.
 */
package com.pelrivan.xqsys.xqep;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.xdm.XDMValue;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Stack;

/**
 * <br><b>XQ-EP DISTINCT EXPR</b><br><code>
 * Passes on the values of the source expression, skipping a value
 * that compares equal to the value emitted before it.
 * </code>
 */
public class DistinctExpr extends XExpr implements XQExpr, XQExprQryPlan
{
  XQExpr   m_srcExpr;        // Source Expr
  /**
   * Comparison mode handed to XDMValue.compareTo on every check.
   */
  byte     m_compareType = 38;
  /**
   * Copy of the last value passed on; it is null before the first one and is cleared by reset.
   */
  private XDMValue   m_xdmvCurrent;
  private boolean     m_fEOF = false;

  public XQExpr  getSrcExpr () { return m_srcExpr; }
  public void    setSrcExpr ( XQExpr  srcexpr )
  {
    m_srcExpr = srcexpr;
  }

  public void reset ()
  {
    m_srcExpr.reset();
    m_fEOF = false;
    m_xdmvCurrent = null;
  }

  // ---------------------------------------------------------------------
  // -- registerDefaultDocHandler()
  // Description:
  // ----------------------
  //    Sets the handler that receives the output; a null handler
  //    disables output.
  // ---------------------------------------------------------------------
  public void registerDefaultDocHandler ( BXDocHandler docHandler )
  {
    m_docHandler = docHandler;
   }


  private int    emitNext ( int  nPrefetchRowCount )
      throws XDBException
  {
    int         iRC = 0;
    XDMValue    xdmvSrc = null;
    boolean     fMore = true;
    // Starts non-zero so that, with no previous value, the first source value is taken as new.
    int         iValueCompare=1;

    while ( fMore )
    {
      xdmvSrc = m_srcExpr.getValue ( SCP_NEXT_VALUE, ST_SAME, null );
      if ( xdmvSrc == null )
        return XQRC_ENDREACHED;
      if ( m_xdmvCurrent != null )
        iValueCompare = m_xdmvCurrent.compareTo ( xdmvSrc, m_compareType );
      // Example: with previous value a and source values a, a, b, both a compare as 0 and are
      // skipped, and b ends the loop.
      if ( iValueCompare != 0 )
      {
        // The source reuses its value object, so a copy is kept for the next comparison.
        m_xdmvCurrent = (XDMValue) xdmvSrc.duplicate();
        break;
      }
    }

    // Output the new distinct value
    if ( m_docHandler != null )
      xdmvSrc.emitAll ( 1, (byte) 0, m_docHandler );

    return iRC;
  }


  private int    emitAll ( final int  nPrefetchRowCount )
      throws XDBException
  {
    int  iRC = 0;
    boolean  fDistinct = false;

    if ( m_fEOF )
      return XQRC_ENDREACHED;

    do
    {
      if ( fDistinct )
        break;

      // Loops until emitNext reports the end or another non-OK code, so one call writes every
      // remaining distinct value.
      iRC = emitNext ( 0 );

    } while ( iRC == XQRC_OK );

    return iRC;
  }


  public int emit ( byte  scope, int  emitType )
      throws XDBException
  {
    if ( m_srcExpr == null )
      FailUtil.assertFailure ( "Null ChildStep Source Expression." );

    int iRC = 0;
    if ( DEBUG )
    {
      verifyEmit ( scope, emitType, null );
      preTraceEmit ( "DistinctExpr[]", scope, emitType, null );
    }

    if ( m_fEOF )
      return XQRC_ENDREACHED;

    // The next-value scope writes one distinct value per call, and any other scope drains the
    // source.
    if ( scope == SCP_NEXT_VALUE )
      iRC = emitNext ( emitType );
    else
      iRC = emitAll ( emitType );

    if ( DEBUG )
      postTraceEmit ( "DistinctExpr", iRC );

    return iRC;
  }


  public void initialize () throws XDBException
  {
    if ( m_srcExpr == null )
      FailUtil.assertFailure ( "DistinctExpr.initialize(): Null SrcExpr. Likely Filter Var-Fixup not called !" );
    m_srcExpr.initialize();
    // Sets the flag for the first getValue read after initialization; getValue then sets it to 2.
    m_nvFlag = 1;
  }


  //----------------------------------------------
  // getValue():
  //----------------------------------------------
  public XDMValue getValue ( byte  scope, int  typeId,
      XDMValue  reuse )
      throws XDBException
  {
    XDMValue    xdmvOut;

    if ( scope == SCP_ALLVALUES )
      FailUtil.assertFailure();

    if ( m_fEOF )
      return null;

    // emitIntoXDM is handed this expression and the holder m_xdm, which is then read with the
    // current flag.
    if ( XExprUtil.emitIntoXDM ( this, scope, m_xdm ) != XQRC_OK )
      return null;

    xdmvOut = m_xdm.getValue ( m_nvFlag, 0 );
    m_nvFlag = 2;

    return xdmvOut;
  }


  public void saveToFile ( BufferedWriter  bw, int  iIndentLevel )
      throws IOException
  {
    QryPlanUtil.writeExpr ( bw, "DistinctExpr", "", iIndentLevel );

    writeBase ( bw, iIndentLevel );

    bwWrite ( bw, "SrcExpr:", iIndentLevel, true );
    ( (XQExprQryPlan)m_srcExpr).saveToFile ( bw, iIndentLevel+1 );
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

    // If the visitor or the source reports a match, true is returned with this expression left on
    // the path, so the caller sees the path to the match; otherwise the entry is popped.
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
}
