package com.pelrivan.xqsys.optimizer;

import com.pelrivan.goxmldb.serverapi.CollectionResolver;
import com.pelrivan.xqsys.xqep.TextSearchExpr;
import com.pelrivan.xqsys.xqep.XAndExpr;
import com.pelrivan.xqsys.xqep.XCompareExpr;
import com.pelrivan.xqsys.xqep.XNotExpr;
import com.pelrivan.xqsys.xqep.XOrExpr;
import com.pelrivan.xqsys.xqep.XQExpr;
import com.pelrivan.xqsys.xqep.XQExprVisitor;

import java.util.Stack;

/**
 * Builds a BME tree from boolean expressions in visit order. Each AND or OR is pushed and takes
 * the next two nodes as its left and right children; a NOT takes one. Example: for OR(a, AND(b,
 * c)), OR is pushed and a goes left. AND then goes right and OR is popped. AND is pushed, b and c
 * fill it, and the stack empties.
 */
public class OrOptimizer implements XQExprVisitor
{
  private CollectionResolver      m_cr;

  /**
   * CTOR
   *
   * @param cr
   */
  OrOptimizer(CollectionResolver cr)
  {
    m_cr = cr;
  }

  public boolean visitExpr(XQExpr expr, Stack parents, Object info)
  {
    OrOptInfo optInfo = (OrOptInfo)info;

    if (expr instanceof XAndExpr)
    {
      // An AND with no open parent is skipped, so only an OR or a NOT can start a tree.
      if (optInfo.m_stkBMEnodes.size() == 0)
        return false;

      BNAnd andNode = new BNAnd(null, null);

      // If we don't have a root node yet, make this one
      if (optInfo.m_rootBME == null)
        optInfo.m_rootBME = andNode;

      // If previous created node is waiting for children
      // give it andNode.
      setLastChild(optInfo, andNode);

      optInfo.m_stkBMEnodes.push(andNode);
      // The new node waits for its left child first.
      optInfo.m_aStates[optInfo.m_stkBMEnodes.size() - 1] = OrOptInfo.STATE_SETLEFT;
    }
    else if (expr instanceof XOrExpr)
    {
      BNOr orNode = new BNOr(null, null);

      // If we don't have a root node yet, make this one
      if (optInfo.m_rootBME == null)
        optInfo.m_rootBME = orNode;

      // If previous created node is waiting for children
      // give it orNode.
      setLastChild(optInfo, orNode);

      optInfo.m_stkBMEnodes.push(orNode);
      optInfo.m_aStates[optInfo.m_stkBMEnodes.size() - 1] = OrOptInfo.STATE_SETLEFT;
    }
    else if (expr instanceof XNotExpr)
    {
      BNNot notNode = new BNNot(null);

      // If we don't have a root node yet, make this one
      if (optInfo.m_rootBME == null)
        optInfo.m_rootBME = notNode;

      // If previous created node is waiting for children
      // give it notNode.
      setLastChild(optInfo, notNode);

      // A NOT needs no state slot; it is popped as soon as its one child arrives.
      optInfo.m_stkBMEnodes.push(notNode);
    }
    else if (expr instanceof XCompareExpr)
    {
      // Comparisons outside any open node are ignored.
      if (optInfo.m_stkBMEnodes.size() <= 0)
      {
        return false;
      }

      BMENode newPred =
        RootOptimizer.buildBNPred((XCompareExpr)expr, true, m_cr);

      // If we don't have a root node yet, make this one
      if (optInfo.m_rootBME == null)
        optInfo.m_rootBME = newPred;

      if (newPred == null)
      {
        return false;
      }

      // Any other node built here is a BNLike.
      if (newPred instanceof BNPred)
      {
        BNPred newPred2 = (BNPred)newPred;

        // If previous created node is waiting for children
        // give it the new predicate.
        setLastChild(optInfo, newPred2);

        // If there are no parents, consider this predicate
        // at the root of the tree.
        if (optInfo.m_stkBMEnodes.size() == 0)
        {
          // setLastChild may have just popped the last open node, so an empty stack means this
          // leaf completed the tree.
          optInfo.m_vecRootORs.addElement(optInfo.m_rootBME);
          optInfo.m_vecSrcRootExprs.addElement(newPred2.getRootExpr());
        }
      }
      else
      {
        BNLike newPred2 = (BNLike)newPred;

        // If previous created node is waiting for children
        // give it the new predicate.
        setLastChild(optInfo, newPred2);

        // If there are no parents, consider this predicate
        // at the root of the tree.
        if (optInfo.m_stkBMEnodes.size() == 0)
        {
          optInfo.m_vecRootORs.addElement(optInfo.m_rootBME);
          optInfo.m_vecSrcRootExprs.addElement(newPred2.getRootExpr());
        }
      }
    }
    else if (expr instanceof TextSearchExpr)
    {
      // If we are at the outermost level, we can't do anything...
      if (optInfo.m_stkBMEnodes.size() <= 0)
        return false;

      BMENode newPred =
        RootOptimizer.buildBNTextSearch((TextSearchExpr)expr, true, m_cr);

      // If we don't have a root node yet, make this one
      if (optInfo.m_rootBME == null)
        optInfo.m_rootBME = newPred;

      if (newPred == null)
      {
        return false;
      }

      BNTextSearch newPred2 = (BNTextSearch)newPred;

      // If previous created node is waiting for children
      // give it the new predicate.
      setLastChild(optInfo, newPred2);

      // If there are no parents, consider this predicate
      // at the root of the tree.
      if (optInfo.m_stkBMEnodes.size() == 0)
      {
        optInfo.m_vecRootORs.addElement(optInfo.m_rootBME);
        optInfo.m_vecSrcRootExprs.addElement(newPred2.getRootExpr());
      }
    }

    return false;
  }

  /**
   * Attaches node to the node on top of the stack, popping the parent
   * once it has all of its children.
   *
   * @param optInfo
   * @param node
   */
  private void setLastChild(OrOptInfo optInfo, BMENode node)
  {
    BNAnd andParentNode = null;
    BNOr orParentNode = null;
    BNNot notParentNode = null;

    int iStackSize = optInfo.m_stkBMEnodes.size() - 1;

    if (iStackSize < 0)
      return;

    BMENode parentNode = (BMENode) optInfo.m_stkBMEnodes.peek();

    if (parentNode instanceof BNAnd)
      andParentNode = (BNAnd) parentNode;
    else if (parentNode instanceof BNOr)
      orParentNode = (BNOr) parentNode;
    else if (parentNode instanceof BNNot)
    {
      ((BNNot) parentNode).setChild(node);

      BMENode temp = (BMENode) optInfo.m_stkBMEnodes.pop();

      return;
    }

    // After its right child the parent is complete and popped. Its own parent already received it
    // as a child before it was pushed.
    if (optInfo.m_aStates[iStackSize] == OrOptInfo.STATE_SETLEFT)
    {
      if (andParentNode != null)
        andParentNode.setLeftChild(node);
      else if (orParentNode != null)
        orParentNode.setLeftChild(node);

      optInfo.m_aStates[iStackSize] = OrOptInfo.STATE_SETRIGHT;
    }
    else
    {
      if (andParentNode != null)
        andParentNode.setRightChild(node);
      else
        orParentNode.setRightChild(node);

      BMENode temp = (BMENode) optInfo.m_stkBMEnodes.pop();
    }
  }
}
