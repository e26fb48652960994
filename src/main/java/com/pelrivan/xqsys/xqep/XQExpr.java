package com.pelrivan.xqsys.xqep;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.xdm.XDMValue;

import java.util.Stack;

/**
 * The Interface for an Xpath expression.
 */

public interface XQExpr
{
  /** Return code. */
  public final static int XQRC_OK = 0;
  
  /** Return code. */
  public final static int XQRC_ENDREACHED = 1;
 
  /** emit scope. */
  public final static byte SCP_NEXT_VALUE = 1;
 
  /** emit scope. */
  public final static byte SCP_CUR_VALUE = 2;
 
  /** emit scope. */
  public final static byte SCP_ALLVALUES = 3;
 
  /** emit scope. */
  public final static byte SCP_DEFAULT = 4;
 
  /** emit scope. */
  public final static byte SCP_UNKNOWN = 5;

  /** emit scope. */
  public final static byte SCP_CURRENT_DOCID = 6;
 
  /** Defines a default bxdochandler that the object of this
     * class will emit into if no other docHandler is specified.
     */
  public void registerDefaultDocHandler( BXDocHandler dh );

  /** Gets the default target document handler. */
  public BXDocHandler getDocHandler();
  
  /** Gets the target document handler if set. Otherwise uses the default. */
  public BXDocHandler getTargetDocHandler();
  
  /**
   * Emits the expression.
   * 
   * @param scope SCP_NEXT_VALUE or SCP_ALLVALUES.
   * @param emitType The emit type (ST_SAME).
   * @return XQRC_OK if a value was emitted, and possibly more.
   *         XQRC_ENDREACHED if no more can be emitted.
   */
  public int emit( byte scope, int emitType)
    throws XDBException;

  /**
   * Returns the stored client xdm value from this expression.
   *
   * @param scope SCP_ALLVALUES gets all xdm values, SCP_UNKNOWN or SCP_NEXT_VALUE
   *        gets the next set of xdm values.
   * @param typeId The type id of the returned value. A caller must make
   *        succesive calls to iterate through all emitted values.
   * @param reuse  Accept this xdm stream as the stream for the returned Value
   *        elements (null for a new one).
   */
  public XDMValue getValue( byte scope, int typeId, XDMValue reuse )
    throws XDBException;

  /**
   * Initializes the expr. This should be called in lexical order on all objects
   * before calling reset or emit.
   */
  public void initialize()
    throws XDBException;

  /**
   * Resets the execution state of the expression.
   */
  public void reset();
 
  /**
   * Visitor pattern in request.
   * @param visitor  The visitor class to call back into.
   * @param ctx  A context object, optional.
   * @param stPath  The path that has gotten you to this point.
   * @return TRUE to stop visiting.
   */
  public boolean accept( XQExprVisitor visitor, Stack stPath, Object ctx );
 
}
