/*
 * Gathers index names from each indexed root expression visited, passing the accumulated vector
 * back into getIndexNames so each root can extend it; the vector stays null until an indexed root
 * is seen.
 */
package com.pelrivan.xqsys.optimizer;

import com.pelrivan.goxmldb.serverapi.CollectionResolver;
import com.pelrivan.xqsys.xqep.XIndexedRootExpr;
import com.pelrivan.xqsys.xqep.XQExpr;
import com.pelrivan.xqsys.xqep.XQExprVisitor;

import java.util.Stack;
import java.util.Vector;

public class IndexedRootEnumerator implements XQExprVisitor
{
  CollectionResolver m_cr;
  Vector             m_vecIndexes = null;

  public Vector getOptIndexes()
  {
    return m_vecIndexes;
  }

  public boolean visitExpr(XQExpr expr, Stack parents, Object info)
  {
    if (expr instanceof XIndexedRootExpr)
    {
      XIndexedRootExpr rootExpr = (XIndexedRootExpr) expr;

      m_vecIndexes = rootExpr.getIndexNames(m_vecIndexes);
    }

    return false;
  }
}
