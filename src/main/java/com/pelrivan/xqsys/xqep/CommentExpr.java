/*
 * Pulls values from a source expression and passes on to this expression's own doc handler only
 * the comments those values contain. At the start of each emit the class registers itself as the
 * source's default doc handler, so every event the source writes lands in the bx* callbacks below.
 * Element starts and ends only adjust a nesting counter, and all other events are dropped.
 * bxComment raises m_fCommentSent when it forwards a comment, and emit keeps asking the source for
 * its next value until it sees that flag or the source stops returning OK. Once the end is
 * reached, reset must be called before emitting again.
 */
package com.pelrivan.xqsys.xqep;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.xdm.DocumentInfo;
import com.pelrivan.sys.xml.xdm.XDMSimpleValue;
import com.pelrivan.sys.xml.xdm.XDMValue;
import com.pelrivan.sys.xml.xdm.XDMValueImpl;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Stack;

/**
 * <br><b>XQ-EP COMMENTS EXPR</b><br><code>
 * Passes the comments produced by the source expression on to the
 * doc handler, one comment per emit.
 * </code>
 */
public class CommentExpr extends XExpr implements XQExpr, XQExprQryPlan, BXDocHandler
{
  XQExpr   m_expSrc;         // Source Expr
  private boolean      m_fEOF = false;
  private boolean      m_fRet;

  /**
   * Number of elements opened and not yet closed in the source's output; a comment at depth 1 sits
   * directly inside the outermost element.
   */
  private int          m_iElemNestLevel = 0;

  /**
   * When true, comments at every depth are forwarded, not only those at depth 1.
   */
  private boolean      m_fDesc = false;
  /**
   * Set by bxComment when a comment is passed on; emit tests and clears it to learn that a source
   * value produced output.
   */
  private boolean      m_fCommentSent=false;

  public void setSrcExpr ( XQExpr  srcexpr ) { m_expSrc = srcexpr; }
  public void reset ()
  {
    // Clearing the flag keeps a leftover value from making the next emit return before it asks the
    // source for anything.
    m_fCommentSent=false;
    if ( m_expSrc != null )
      m_expSrc.reset();
    m_fEOF = false;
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
    // Done on every call, so each source emit writes into the callbacks of this object and not
    // into any other handler.
    m_expSrc.registerDefaultDocHandler( this);
    if ( DEBUG )
    {
      verifyEmit ( scope, emitType, null );
      preTraceEmit ( "CommentExpr", scope, emitType, null );
    }

    // Once the source has ended, later calls return at once without touching the source until
    // reset.
    if(m_fEOF){
      if ( DEBUG )
        postTraceEmit( "CommentExpr", 1 );
      return XQRC_ENDREACHED;
    }

    // If a comment was just emitted, return without doing anything
    do{
      // if a comment was sent before, we need to return after sending one
      // comment.
      if(m_fCommentSent){
        m_fCommentSent=false;
          if ( DEBUG )
            postTraceEmit( "CommentExpr", iRC );
        return iRC;
      }
      iRC = m_expSrc.emit ( SCP_NEXT_VALUE, ST_SAME );

    }
    while(iRC == XQRC_OK);

    // Any code other than OK marks the end, and the source's code is returned as it is.
    m_fEOF=true;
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


  //-----------------------------------------------------
  // registerDefaultDocHandler()
  //-----------------------------------------------------
  public void registerDefaultDocHandler ( BXDocHandler docHandler )
  {
    super.registerDocHandler ( docHandler );
  }


  //-----------------------------------------------------
  // getValue()
  //-----------------------------------------------------
  public XDMValue getValue ( byte  scope, int  typeId, XDMValue reuse )
      throws XDBException
  {
    XDMValue  xdmvRet;

    if ( scope == SCP_ALLVALUES )
      FailUtil.assertFailure();

    // getValue drives emit through XExprUtil.emitIntoXDM, so after the end it returns null without
    // doing that.
    if ( m_fEOF )
      return null;

    if ( m_xdm == null )
      m_xdm = new XDMValueImpl();
    if ( XExprUtil.emitIntoXDM ( this, scope, m_xdm ) != XQRC_OK )
      return null;

    // The first read uses whatever m_nvFlag holds, and every later read uses 2.
    xdmvRet = m_xdm.getValue ( m_nvFlag, 0 );
    m_nvFlag = 2;

    return xdmvRet;
  }


  public void saveToFile ( BufferedWriter bw, int  iIndentLevel )
      throws IOException
  {
    // Here the base fields are written before the source subtree.
    QryPlanUtil.writeExpr ( bw, "CommentExpr", "", iIndentLevel );

    writeBase ( bw, iIndentLevel );

    if ( m_expSrc != null )
    {
      bwWrite ( bw, "LeftExpr: " + m_expSrc.toString(), iIndentLevel, true );
      ((XQExprQryPlan)m_expSrc).saveToFile ( bw, iIndentLevel + 1 );
    }
  }


  //-----------------------------------------------
  // accept
  //-----------------------------------------------
  public boolean accept ( XQExprVisitor  visitor, Stack  stPath, Object ctx )
  {
    boolean  fVisited = false;

    if ( stPath != null )
      stPath.push( this );

    // An exception from the visitor or from the source's accept is swallowed; the path entry is
    // then popped and false is returned, as if nothing matched.
    try
    {
      if ( visitor.visitExpr ( this, stPath, ctx ) )
        return true;

      if ( m_expSrc !=null )
      {
        fVisited = m_expSrc.accept ( visitor, stPath, ctx );
        if ( fVisited )
          return true;
      }
    } catch ( Exception e ) { }

    if ( stPath != null )
      stPath.pop();

    return false;
  }


  public void setDocHandler ( BXDocHandler  docHandler )
  {
    m_docHandler = docHandler;
  }

  public void setDesc ( boolean  f ) { m_fDesc = f;}

  //==================================
  // Interface BXDocHandler
  //==================================
  public void bxStartDocument ( DocumentInfo docInfo ) { }
  public void bxEndDocument() { }

  public void bxStartElement ( String  name, int nsInfo,
      int  typeId, int flags)
  {
    m_iElemNestLevel++;
  }


  public void bxEndElement ( String  name)
  {
    m_iElemNestLevel--;
  }

  public void bxAttribute ( String  attrName, int  attrNamespaceID, XDMValue att, FlexStringBuffer  buf) { }


  public void bxText ( FlexStringBuffer  buf) { }
  public void bxSimpleValue ( XDMSimpleValue  simpVal) {}

  public void bxComment ( FlexStringBuffer  buf )
  {
    // Without descending mode, only comments at depth 1 are forwarded. For example, in
    // <a><!--x--><b><!--y--></b></a>, x is at depth 1 and passes, while y is at depth 2 and is
    // dropped.
    if(!m_fDesc)
    {
      if ( m_iElemNestLevel == 1 )
      {
        m_docHandler.bxComment ( buf );
        m_fCommentSent=true;
      }
    }
    else
    {
      m_docHandler.bxComment ( buf );
      m_fCommentSent=true;
    }
  }


  public void bxProcessingInstruction ( String  targetName, String  data) { }
}
