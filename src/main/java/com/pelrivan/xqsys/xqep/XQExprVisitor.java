package com.pelrivan.xqsys.xqep;

import java.util.Stack;

/**
 * Returning true from visitExpr makes accept stop the whole traversal immediately.
 */
public interface XQExprVisitor
{
  /**
     * Called when an expression is visited in a simple
     * accept() pattern.
     * @param expr  The expression object making the call.
     * @param stPath  The path taken to reach this node.
     * @param ctx  Information about the call context.
     */
  public boolean visitExpr( XQExpr expr, Stack stPath, Object ctx );
}
