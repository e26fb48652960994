package com.pelrivan.xqsys.optimizer;

import com.pelrivan.goxmldb.optimizer.OptException;
import com.pelrivan.goxmldb.serverapi.IndexView;
import com.pelrivan.goxmldb.serverapi.Root;
import com.pelrivan.goxmldb.serverapi.RootView;

import java.util.Stack;
import java.util.Vector;

/**
 * Refines the boolean index tree for a database root. It chains the root's predicates with ANDs,
 * names the index each leaf uses, drops what no index can answer, and merges ANDed range
 * predicates on the same index.
 */
public class IdxOptimizer
{

  /**
   * When set, progress messages go to standard output.
   */
  private boolean m_fDebug = false;

  Stack m_stkStates = new Stack();

  /**
   * CTOR
   */
  public IdxOptimizer()
  {
  }

  /**
   * Chains the given nodes together with ANDs.
   *
   * @param vIndexes
   *
   * @return
   *
   * @exception OptException
   */
  public BMENode buildDefaultBMETree(Vector vIndexes) throws OptException
  {
    BMENode rootBME = null;

    if (vIndexes == null || vIndexes.size() == 0)
      return null;

    // A single predicate is returned as is, without an AND around it.
    if (vIndexes.size() < 2)
      return (BMENode) vIndexes.elementAt(0);

    for (int iIndexes = 0; iIndexes < vIndexes.size(); iIndexes++)
    {
      // The first pass takes elements 0 and 1 together, so the tree is left-deep: [a, b, c]
      // becomes And(And(a, b), c).
      if (iIndexes == 0)
        rootBME = (BMENode) vIndexes.elementAt(iIndexes++);

      BMENode newChild = (BMENode) vIndexes.elementAt(iIndexes);

      rootBME = new BNAnd(rootBME, newChild);
    }

    return rootBME;
  }

  /**
   * The steps must run in this order. Pruning drops leaves by index name, which initBMENode sets,
   * and coalescing compares those names. The root must be a RootView. Returns null when no leaf
   * has an index.
   */
  public BMENode initBMETreeIndexes(Root rootView, BMENode rootBME)
  {
    RootView rv = (RootView) rootView;
    Vector vViews = rv.getIndexViews();

    initBMENode(rootBME, vViews);
    if (m_fDebug)
      System.out.println("Pruning BMETree.");

    // Pruning can remove the whole tree, so coalescing only runs when something is left.
    BMENode rootBME_initialized = pruneBMETree(rootBME);

    if (rootBME_initialized != null)
    {
      if (m_fDebug)
        System.out.println("Coalescing ANDed predicates in BMETree.");

      rootBME_initialized = coalescPredicates(rootBME_initialized);
    }

    return rootBME_initialized;
  }

  /**
   * Leaves are matched to index views by XPath, ignoring case. Text search leaves get no index
   * name here. Any node that is not an AND, OR, NOT, LIKE or text search is cast to BNPred.
   */
  private void initBMENode(BMENode rootBME, Vector vViews)
  {
    if (rootBME instanceof BNAnd)
    {
      BNAnd rootAnd = (BNAnd) rootBME;

      initBMENode(rootAnd.getLeftChild(), vViews);
      initBMENode(rootAnd.getRightChild(), vViews);
    }
    else if (rootBME instanceof BNOr)
    {
      BNOr rootOr = (BNOr) rootBME;

      initBMENode(rootOr.getLeftChild(), vViews);
      initBMENode(rootOr.getRightChild(), vViews);
    }
    else if (rootBME instanceof BNNot)
    {
      BNNot rootNot = (BNNot) rootBME;

      initBMENode(rootNot.getChild(), vViews);
    }
    else if (rootBME instanceof BNLike)
    {
      BNLike rootLike = (BNLike) rootBME;

      // There is no break, so when several views match, the last one in vector order names the
      // index.
      for (int iViews = 0; iViews < vViews.size(); iViews++)
      {
        IndexView iv = (IndexView) vViews.elementAt(iViews);

        if (iv.getIndexImpl().getXPath().equalsIgnoreCase(
              rootLike.getQualifiedXPath()))
        {
          rootLike.setIndexName(iv.getName());
        }
      }
    }
    else if (rootBME instanceof BNTextSearch)
    {
      BNTextSearch rootTxt = (BNTextSearch) rootBME;
    }
    else // it's BNPred
    {
      BNPred rootPred = (BNPred) rootBME;

      //find the indexView we are looking for...
      for (int iViews = 0; iViews < vViews.size(); iViews++)
      {
        IndexView iv = (IndexView) vViews.elementAt(iViews);
        String    ivXPath = iv.getIndexImpl().getXPath();
        String    sqName = rootPred.getQualifiedXPath();

        // See if we have a match
        if (ivXPath.equalsIgnoreCase(sqName))
        {
          rootPred.setIndexName(iv.getName());

          // The first matching view wins.
          break;
        }
        else
        {
          // if xpath ends in "/data()" then it is built on the value of an
          // element or attribute.
          if (ivXPath.equalsIgnoreCase(sqName + "/data()"))
          {
            rootPred.setIndexName(iv.getName());

            break;
          }
        }
      }
    }
  }

  /**
   * This method walks the top most node in the tree and prunes any child
   * nodes that refer to BNPreds that do not have their m_strIndexName set.
   * This allows the executor to simply walks the tree and you can
   * be guaranteed (ANDs and ORs) that all children of any node are relevant.
   *
   * @param rootBME
   *
   * @return
   */
  private BMENode pruneBMETree(BMENode rootBME)
  {
    if (rootBME instanceof BNAnd)
    {
      BNAnd rootAnd = (BNAnd) rootBME;

      BMENode newLeft = pruneBMETree(rootAnd.getLeftChild());
      BMENode newRight = pruneBMETree(rootAnd.getRightChild());

      // An AND that loses one side collapses to the other side. Dropping a conjunct can only let
      // more documents through, never fewer.
      if (newLeft == null && newRight == null)    // no action to take
        return null;                              // just return null
      else if (newLeft == null)
        return newRight;
      else if (newRight == null)
        return newLeft;
      else
      {
        rootAnd.setLeftChild(newLeft);
        rootAnd.setRightChild(newRight);

        return rootAnd;
      }
    }
    else if (rootBME instanceof BNOr)
    {
      BNOr rootOr = (BNOr) rootBME;

      BMENode newLeft = pruneBMETree(rootOr.getLeftChild());
      BMENode newRight = pruneBMETree(rootOr.getRightChild());

      // An OR is dropped whole if either side has no index, since keeping one side alone would
      // miss the other side's matches.
      if (newLeft == null || newRight == null)
        return null;
      else
      {
        rootOr.setLeftChild(newLeft);
        rootOr.setRightChild(newRight);

        return rootOr;
      }
    }
    else if (rootBME instanceof BNNot)
    {
      BNNot rootNot = (BNNot) rootBME;

      // A NOT whose child is pruned away is dropped; otherwise its child is replaced by the pruned result.
      BMENode newChild = pruneBMETree(rootNot.getChild());

      if (newChild == null)
        return null;

      rootNot.setChild(newChild);

      return rootNot;
    }
    else if (rootBME instanceof BNLike)
    {
      BNLike like = (BNLike) rootBME;

      if (like.getIndexName() != null && like.getIndexName().length() != 0)
        return rootBME;
      else
        return null;
    }
    else if (rootBME instanceof BNTextSearch)
    {
      BNTextSearch text = (BNTextSearch) rootBME;

      // Text search leaves are always kept.
      return rootBME;
    }
    else
    {
      BNPred rootPred = (BNPred) rootBME;

      if (rootPred.getIndexName() != null && rootPred.getIndexName().length() != 0)
        return rootBME;
      else
        return null;
    }
  }

  /**
   * What this method will do is walk the index BMETree looking for
   * predicates on a particular index that are and'ed together so that
   * the predicates can be coalesced into one predicate. This means
   * for predicates < (14, true) and such as (19, false), we will
   * coalesc into ( 14, true to 19,false).
   *
   * Having determined which predicates can be coalesced into a single
   * predicate on a single index, this method will walk again and
   * remove the predicates that are to be eliminated.
   *
   * @param rootBME
   *
   * @return
   */
  private BMENode coalescPredicates(BMENode rootBME)
  {
    // Marking must finish before the tree is reformed, because reformCoalescedTree removes exactly
    // the predicates marked here.
    coalescBMETree(rootBME);

    return reformCoalescedTree(rootBME);
  }

  /**
   * This method walks the top most node in the tree and will remove
   * any nodes that are coalesced.
   *
   * @param rootBME
   *
   * @return
   */
  private BMENode reformCoalescedTree(BMENode rootBME)
  {
    if (rootBME instanceof BNAnd)
    {
      BNAnd rootAnd = (BNAnd) rootBME;

      BMENode newLeft = reformCoalescedTree(rootAnd.getLeftChild());
      BMENode newRight = reformCoalescedTree(rootAnd.getRightChild());

      if (newLeft == null && newRight == null)    // no action to take
        return null;
      else if (newLeft == null)
        return newRight;
      else if (newRight == null)
        return newLeft;
      else
      {
        rootAnd.setLeftChild(newLeft);
        rootAnd.setRightChild(newRight);

        return rootAnd;
      }
    }
    else if (rootBME instanceof BNOr)
    {
      BNOr rootOr = (BNOr) rootBME;

      BMENode newLeft = reformCoalescedTree(rootOr.getLeftChild());
      BMENode newRight = reformCoalescedTree(rootOr.getRightChild());

      // Unlike pruneBMETree, an OR here collapses to whichever side survives.
      if (newLeft == null && newRight == null)
        return null;
      else if (newLeft == null || newRight == null)
        return newLeft == null
               ? newRight
               : newLeft;
      else
      {
        rootOr.setLeftChild(newLeft);
        rootOr.setRightChild(newRight);

        return rootBME;
      }
    }
    else if (rootBME instanceof BNNot)
    {
      BNNot rootNot = (BNNot) rootBME;

      rootNot.setChild(reformCoalescedTree(rootNot.getChild()));

      return rootNot;
    }
    else if (rootBME instanceof BNLike)
    {
      return rootBME;
    }
    else if (rootBME instanceof BNTextSearch)
    {
      BNTextSearch text = (BNTextSearch) rootBME;

      return rootBME;
    }
    else
    {
      BNPred rootPred = (BNPred) rootBME;

      // This predicate's range has been folded into the predicate that collected it, so it is
      // removed.
      if (rootPred.isCoalesced())
        return null;
      else
        return rootBME;
    }
  }

  /**
   * This method walks the top most node in the index tree and remove any
   * predicates that can be coalesced into one predicate. The removed
   * predicates will have the flag m_fCoalesced set to true.
   *
   * @param rootBME
   *
   * @return
   */
  private BNPred coalescBMETree(BMENode rootBME)
  {
    // Only a bare predicate is handed up; AND, OR, NOT, LIKE and text search return null. An AND whose
    // left child is another AND therefore starts no collection of its own.
    if (rootBME instanceof BNAnd)
    {
      BNAnd rootAnd = (BNAnd) rootBME;

      // The leftmost predicate of an AND island collects the other
      // predicates of the island that are on the same index.
      BNPred newLeft = coalescBMETree(rootAnd.getLeftChild());
      coalescBMETree(rootAnd.getRightChild());

      if (newLeft != null)
        coalescAndIsland(newLeft, rootBME);

      return null;
    }
    else if (rootBME instanceof BNOr)
    {
      BNOr rootOr = (BNOr) rootBME;

      coalescBMETree(rootOr.getLeftChild());
      coalescBMETree(rootOr.getRightChild());

      return null;
    }
    else if (rootBME instanceof BNNot)
    {
      BNNot rootNot = (BNNot) rootBME;

      coalescBMETree(rootNot.getChild());

      return null;
    }
    else if (rootBME instanceof BNLike)
    {
      return null;
    }
    else if (rootBME instanceof BNTextSearch)
    {
      return null;
    }
    else
    {
      return (BNPred) rootBME;
    }
  }

  /**
   * This method walks the coalescPred looking for predicates that are on
   * the same index. The test predicate is compared with the coalescPred and
   * if it can be coalesced, it's removed from the tree and the coalescPred
   * will be altered to atleast accomodate the test predicate. The test predicate
   * will have it's m_fCoalesced flag set to true.
   *
   * @param coalescPred
   * @param rootBME
   */
  private void coalescAndIsland(BNPred coalescPred, BMENode rootBME)
  {
    // The island is only the ANDs below this node. OR, NOT, LIKE and text search subtrees stop the
    // walk, so their predicates are never merged.
    if (rootBME instanceof BNAnd)
    {
      BNAnd rootAnd = (BNAnd) rootBME;

      coalescAndIsland(coalescPred, rootAnd.getLeftChild());
      coalescAndIsland(coalescPred, rootAnd.getRightChild());

      return;
    }
    else if (rootBME instanceof BNOr)
      return;
    else if (rootBME instanceof BNNot)
      return;
    else if (rootBME instanceof BNLike)
      return;
    else if (rootBME instanceof BNTextSearch)
      return;

    BNPred testPred = (BNPred) rootBME;

    if (coalescPred == null)
      return;

    // The collector is reached too, since the walk includes the left child it came from.
    if (rootBME == coalescPred)    // it doesn't get much more identical than this
      return;

    if (testPred.isCoalesced())
      return;

    // If the testPred isn't on the same index as the coalesc
    // predicate then return.
    if (testPred.getIndexName() == null ||
        coalescPred.getIndexName() == null)
      return;

    // Index names are compared ignoring case.
    if (!testPred.getIndexName().equalsIgnoreCase(coalescPred.getIndexName()))
      return;

    // If we've reached here, testPred is on the same
    // index as coalescPred
    // And it hasn't already been coalesced
    if (coalescPred.getStKeyValue() == null)
    {
      // With no start key of its own, the collector takes the test predicate's start key and flag,
      // even when that key is null.
      coalescPred.setStKeyValue(testPred.getStKeyValue());
      coalescPred.setStInclude(testPred.getStInclude());

      testPred.setCoalesced(true);
    }
    else // coalescPred.getStKeyValue() != null
    {
      if (testPred.getStKeyValue() != null)
      {
        // In this case, coalescPred's start is < testPred's start
        if (coalescPred.getStKeyValue().compareTo(testPred.getStKeyValue())
            < 0)
        {
          // The larger start key is kept along with its flag: starts (14, true) and (19, false)
          // give (19, false). On equal keys the else branch applies, so (14, true) with (14,
          // false) also gives (14, false).
          coalescPred.setStKeyValue(testPred.getStKeyValue());
          coalescPred.setStInclude(testPred.getStInclude());
        }
        else    // testPred's start is <= coalescPred's start
        {
          // just make sure that if the keys are equal and testPred is false
          // that coalescPred is false too.
          if (testPred.getStInclude() == false &&
              coalescPred.getStKeyValue().compareTo(testPred.getStKeyValue()) == 0)
            coalescPred.setStInclude(false);
        }

        // Each branch that folds in a bound marks the test predicate coalesced. A test predicate
        // with no start key is marked only if the end branch takes it.
        testPred.setCoalesced(true);
      }
    }

    if (coalescPred.getEndKeyValue() == null)
    {
      // The same rule applies to the end bound: a collector with no end takes the test predicate's
      // end and flag.
      coalescPred.setEndKeyValue(testPred.getEndKeyValue());
      coalescPred.setEndInclude(testPred.getEndInclude());

      testPred.setCoalesced(true);
    }
    else // coalescPred.getEndKeyValue() != null
    {
      if (testPred.getEndKeyValue() != null)
      {
        // In this case, coalescPred's end is > testPred's end
        if (coalescPred.getEndKeyValue().compareTo(testPred.getEndKeyValue())
            > 0)
        {
          // The smaller end key is kept: ends 30 and 25 give 25.
          coalescPred.setEndKeyValue(testPred.getEndKeyValue());
          coalescPred.setEndInclude(testPred.getEndInclude());
        }
        else    // testPred's end is >= coalescPred's end
        {
          // just make sure that if the keys are equal and testPred is false
          // that coalescPred is false too.
          if (testPred.getEndInclude() == false &&
              coalescPred.getEndKeyValue().compareTo(testPred.getEndKeyValue()) == 0)
            coalescPred.setEndInclude(false);
        }

        testPred.setCoalesced(true);
      }
    }
  }

  public void setDebug(boolean b)
  {
    m_fDebug = b;
  }
}
