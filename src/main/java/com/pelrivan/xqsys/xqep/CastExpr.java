package com.pelrivan.xqsys.xqep;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.xml.schema.XmlBaseType;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.xdm.XDMValue;
import com.pelrivan.sys.xml.xdm.XDMValueImpl;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Stack;

/**
 * <br><b>XQ-EP CAST EXPR</b><br><code>
 * For the XQ-Execution-Plan, a cast expression is specified as a type expression followed by
 * left expression. This is different from the XQuery spec, where the cast expression is specified as
 * an Expr followed by "cast as" followed by a TypeDeclaration followed by optional ?
 * e.g. XQuery spec:<br>
 * //title <nowiki>{</nowiki>.cast as xs:int?<nowiki>}</nowiki><br>
 * Corres. XQ-EP syntax<br>
 * //title <nowiki>{</nowiki>xs:int(.)<nowiki>}</nowiki><br>
 * The Set of type expressions in a XQ-EP plans is a very constrained one
 * since in an XQ-EP query plan the type must be statically resolved.<br>
 * The set of constructor type expressions in XQ-EP are restricted for rapid constant
 * time evaluation.
 * </code>
 * 
 * <br><code>
 * <b>XQ Ref:</b> CastExpr ::= UnaryExpr ( "cast" "as" SingleType )?<br>
 * <b>XQ Ref:</b> SingleType ::= AtomicType "?"?
 * </code>
 */
public class CastExpr extends XExpr implements XQExpr, XQExprQryPlan
{
  /**
   * Source whose values are cast; each value is converted on its own.
   */
  XQExpr  m_expSrc;
  /**
   * Target type ID, passed to XmlBaseType.convert and written by name in saveToFile.
   */
  int     m_destType;

  public void setSrcExpr ( XQExpr  src ) { m_expSrc = src; }
  public XQExpr  getSrcExpr () { return m_expSrc; }

  public void setDestType ( int  typeID ) { m_destType = typeID; }

  /**
   * Only the source keeps state, so resetting it rewinds the cast.
   */
  public void reset ()
  {
    if ( m_expSrc != null )
      m_expSrc.reset();
  }


  //----------------------------------------------------------
  //emit()
  //returns RC
  //  0 for OK
  //  +1 for EOF
  //----------------------------------------------------------
  public int emit ( byte  scope, int  emitType )
      throws XDBException
  {
    int                   iRC           = 0;
    boolean               fMore         = true;
    XDMValue              xdmvSrcVal    = null;
    XDMValue              converted       = null;

    if ( DEBUG )
    {
      verifyEmit ( scope, emitType, null );
      preTraceEmit ( "CastExpr", scope, emitType, null );
    }

    // Emit type 1 casts one source value. Any other type loops until the source returns null, so
    // that branch always ends by returning 1.
    if ( scope != SCP_NEXT_VALUE )
    {
      while ( fMore )
      {
        xdmvSrcVal = m_expSrc.getValue ( SCP_NEXT_VALUE, ST_SAME, xdmvSrcVal );
        // A null source value means EOF; this return skips postTraceEmit.
        if ( xdmvSrcVal == null )
          return XQRC_ENDREACHED;
        converted = XmlBaseType.convert ( xdmvSrcVal, m_destType, null );
        converted.emitAll ( emitType, (byte) 0, m_docHandler );
      }
    }
    else
    {
      xdmvSrcVal = m_expSrc.getValue ( SCP_NEXT_VALUE, ST_SAME, xdmvSrcVal );
      if ( xdmvSrcVal == null )
      {
        return XQRC_ENDREACHED;
      }
      else
      {
        converted = XmlBaseType.convert ( xdmvSrcVal, m_destType, null );
        converted.emitAll ( emitType, (byte) 0, m_docHandler );
      }
    }

    if ( DEBUG )
      postTraceEmit ( "CastExpr", iRC );

    return iRC;
  }


  //-------------------------------------------------------------
  // initialize()
  //-------------------------------------------------------------
  public void initialize () throws XDBException
  {
    if ( m_expSrc != null )
      m_expSrc.initialize();
  }


  public void registerDocHandler ( BXDocHandler  docHandler )
  {
    super.registerDocHandler ( docHandler );
  }


  /**
   * Goes through registerDocHandler, so only this expression's handler is set and the source's is
   * left alone.
   */
  public void registerDefaultDocHandler ( BXDocHandler  docHandler )
  {
    this.registerDocHandler ( docHandler );
  }


  //-----------------------------------------------------
  // XExpr.getValue()
  //-----------------------------------------------------
  public XDMValue getValue ( byte  scope, int  typeId,
      XDMValue  reuse ) throws XDBException
  {
    XDMValue  xdmvRet;

    // Emit type 3 is rejected through FailUtil.assertFailure().
    if ( scope == SCP_ALLVALUES )
      FailUtil.assertFailure();

    // The buffer is created on the first call and reused afterwards.
    if ( m_xdm == null )
      m_xdm = new XDMValueImpl();
    // A nonzero result from emitIntoXDM ends the stream with null.
    if ( XExprUtil.emitIntoXDM ( this, scope, m_xdm ) != XQRC_OK )
      return null;

    xdmvRet = m_xdm.getValue ( m_nvFlag, 0 );
    // Every call after the first reads with flag 2.
    m_nvFlag = 2;

    return xdmvRet;
  }


  //-----------------------------------------------
  // Query Plan Saving / Loading
  //-----------------------------------------------
  public void saveToFile ( BufferedWriter  bw, int  iIndentLevel )
      throws IOException
  {
    QryPlanUtil.writeExpr ( bw, "CastExpr",
        "DestTypeID:" + XmlBaseType.getTypeName(m_destType),
        iIndentLevel );

    // The source must implement XQExprQryPlan, or the cast below throws ClassCastException.
    if ( m_expSrc != null )
    {
      bwWrite ( bw, "SrcExpr: ", iIndentLevel, true );
      ( (XQExprQryPlan)m_expSrc).saveToFile ( bw, iIndentLevel+1 );
    }

    writeBase ( bw, iIndentLevel );
  }


  /**
   * Visits this node, then the source. On the first visitor hit, the path stays on the stack. It
   * is popped only when nothing matched.
   */
  public boolean accept ( XQExprVisitor  visitor, Stack  stPath, Object  ctx )
  {
    boolean  fVisited = false;

    if ( stPath != null )
      stPath.push( this );

    if ( visitor.visitExpr ( this, stPath, ctx ) )
      return true;

    if ( m_expSrc !=null )
    {
      fVisited = m_expSrc.accept ( visitor, stPath, ctx );
      if ( fVisited )
        return true;
    }

    if ( stPath != null )
      stPath.pop();

    return false;
  }
}
