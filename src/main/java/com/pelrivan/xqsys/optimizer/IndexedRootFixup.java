/*
 * Swaps database root sources for their indexed root once an index tree exists for them. Path
 * expressions switch when either a BME tree or an ordered index key is present. Filter expressions
 * and FLWR in/let clauses switch only when a BME tree is present. In every case, the indexed root
 * gets the original root's document handler so documents are still handled the same way after the
 * swap. visitExpr always returns false.
 */
package com.pelrivan.xqsys.optimizer;

import com.pelrivan.xqsys.xqep.XDBRootExpr;
import com.pelrivan.xqsys.xqep.XFLWRExpr;
import com.pelrivan.xqsys.xqep.XFilterExpr;
import com.pelrivan.xqsys.xqep.XIndexedRootExpr;
import com.pelrivan.xqsys.xqep.XPathExpr;
import com.pelrivan.xqsys.xqep.XQExpr;
import com.pelrivan.xqsys.xqep.XQExprVisitor;

import java.util.Stack;

public class IndexedRootFixup implements XQExprVisitor
{

  /**
   * CTOR
   *
   */
  IndexedRootFixup()
  {
  }

  public boolean visitExpr(XQExpr expr, Stack parents, Object info)
  {
    if (expr instanceof XDBRootExpr)
    {
      XDBRootExpr       rootExpr = (XDBRootExpr) expr;

      rootExpr.getIndexedRootExpr();
    }
    else if (expr instanceof XPathExpr)
    {
      XPathExpr p_expr = (XPathExpr) expr;
      XQExpr    expr_src = p_expr.getSrcExpr();

      if (expr_src instanceof XDBRootExpr)
      {
        XDBRootExpr       dbRoot = (XDBRootExpr) expr_src;
        XIndexedRootExpr  iRootExpr = dbRoot.getIndexedRootExpr();

        // An ordered index key alone is enough here, unlike the filter and FLWR cases below.
        if (iRootExpr.getBMETree() != null ||
            iRootExpr.getOrderedIndexKey() != null)
         {

          iRootExpr.registerDefaultDocHandler(dbRoot.getDocHandler());
          p_expr.setSrcExpr(iRootExpr);
        }
      }
    }
    else if (expr instanceof XFilterExpr)
    {
      XFilterExpr f_expr = (XFilterExpr) expr;
      XQExpr      expr_src = f_expr.getSrcExpr();

      if (expr_src instanceof XDBRootExpr)
      {
        XDBRootExpr       dbRoot = (XDBRootExpr) expr_src;
        XIndexedRootExpr  iRootExpr = dbRoot.getIndexedRootExpr();

        if (iRootExpr.getBMETree() != null)
        {
          iRootExpr.registerDefaultDocHandler(dbRoot.getDocHandler());
          f_expr.setSrcExpr(iRootExpr);
        }
      }
    }
    else if (expr instanceof XFLWRExpr)
    {
      XFLWRExpr flwrExpr = (XFLWRExpr) expr;
      XQExpr    inLetExpr;
      int       index = 0;

      // Clauses are read by position until getInLetExpr returns null, so each in/let source is
      // checked and may be replaced in place at its own index.
      while ((inLetExpr = flwrExpr.getInLetExpr(index)) != null)
      {
        if (inLetExpr instanceof XDBRootExpr)
        {
          XDBRootExpr       rootExpr = (XDBRootExpr) inLetExpr;
          XIndexedRootExpr  iRootExpr = rootExpr.getIndexedRootExpr();

          if (iRootExpr.getBMETree() != null)
          {
            flwrExpr.setInLetExpr(iRootExpr, index);
            iRootExpr.registerDefaultDocHandler(rootExpr.getDocHandler());
          }
        }

        index++;
      }
    }

    return false;
  }
}
