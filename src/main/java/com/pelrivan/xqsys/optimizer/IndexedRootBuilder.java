/*
 * Builds an index-evaluation tree for each database root expression visited. The root's BME node
 * vector is chained with ANDs by IdxOptimizer, then matched against the root's index views, with
 * unindexed nodes pruned and range predicates coalesced. If a tree survives, it is wrapped in a
 * BMTreeEvaluator on the indexed root. Any exception ends the build for that root and leaves no
 * evaluator. visitExpr always returns false.
 */
package com.pelrivan.xqsys.optimizer;

import com.pelrivan.goxmldb.serverapi.CollectionResolver;
import com.pelrivan.goxmldb.serverapi.Root;
import com.pelrivan.xqsys.xqep.XDBRootExpr;
import com.pelrivan.xqsys.xqep.XIndexedRootExpr;
import com.pelrivan.xqsys.xqep.XQExpr;
import com.pelrivan.xqsys.xqep.XQExprVisitor;

import java.util.Stack;
import java.util.Vector;

public class IndexedRootBuilder implements XQExprVisitor
{

  CollectionResolver m_cr;
  IdxOptimizer       m_io;

  /**
   * CTOR
   *
   * @param io
   */
  IndexedRootBuilder(IdxOptimizer io)
  {
    m_io = io;
  }

  public boolean visitExpr(XQExpr expr, Stack parents, Object info)
  {
    if (expr instanceof XDBRootExpr)
    {
      XDBRootExpr       rootExpr = (XDBRootExpr) expr;
      XIndexedRootExpr  iRootExpr = rootExpr.getIndexedRootExpr();
      Root              rootView = null;

      try
      {
        rootView = iRootExpr.getRoot(); 

        Vector vBMEnodes = iRootExpr.getBMEVector();

        BMENode rootBMETree = m_io.buildDefaultBMETree(vBMEnodes);
        // A null result means no node could be tied to an index, so no evaluator is attached.
        rootBMETree = m_io.initBMETreeIndexes(rootView, rootBMETree);

        if (rootBMETree != null)
        {
          BMTreeEvaluator tree_eval = new BMTreeEvaluator(rootBMETree);

          iRootExpr.setTreeEvaluator(tree_eval);
        }
      }
      catch (Exception ex)
      {
        return false;
      }
    }

    return false;
  }
}
