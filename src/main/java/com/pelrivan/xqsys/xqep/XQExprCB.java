package com.pelrivan.xqsys.xqep;

import java.util.Stack;

/**
 * Callback counterpart of XQExpr.accept, with the identical signature.
 */
public interface XQExprCB extends XQExpr
{
  /** emit type: the value keeps its own type (XmlBaseType.ST_SAME). */
  public final static int ST_SAME = 1;

  /**
     * Visitor pattern in request.
     * @param visitor  The visitor class to call back into.
     * @param stPath  The path that has gotten you to this point.
     * @return TRUE to stop visiting.
     */
  public boolean accept( XQExprVisitor visitor, Stack stPath, Object ctx );
}
