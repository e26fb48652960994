/*
 * Walk state for OrOptimizer: a stack of open BME nodes, which child each open node fills next,
 * the tree root and predicates found at root level with their source roots.
 */
package com.pelrivan.xqsys.optimizer;

import com.pelrivan.xqsys.xqep.XDBRootExpr;

import java.util.Stack;
import java.util.Vector;

public class OrOptInfo
{
  public Stack m_stkBMEnodes = new Stack();
  /**
   * Indexed by stack size minus one, so nesting is limited to 20 levels.
   */
  public int[] m_aStates = new int[20];

  public static final int STATE_SETLEFT = 1;
  public static final int STATE_SETRIGHT = 2;

  public BMENode  m_rootBME;
  public Vector   m_vecRootORs = new Vector();
  public Vector   m_vecSrcRootExprs = new Vector();

  public OrOptInfo(XDBRootExpr rootExpr)
  {
  }
}
