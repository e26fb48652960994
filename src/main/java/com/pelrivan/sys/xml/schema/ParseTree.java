/*
 * Fixed pool of 200 plain CMNodes made up front, handed out in order by getAvailableNode.
 * clearTree only rewinds the cursor, so later calls return the same node objects with whatever
 * fields they still hold. The pool never grows, so the 201st call without a clear fails the range
 * assertion.
 */
package com.pelrivan.sys.xml.schema;

import com.pelrivan.sys.util.FailUtil;

import java.util.Vector;

public class ParseTree {
  private final static boolean DEBUG = true; //set to true to enable output
  private final static int INITIAL_CAPACITY = 200;

  public ParseTree () {
    m_nodePool = new Vector(INITIAL_CAPACITY);
    addNodes (INITIAL_CAPACITY);
  }

  public void clearTree() {
    m_currNode = 0;
  }

  public void setRootNode ( CMNode node ) {
    FailUtil.internalAssert (node != null, "setRootNode: node == null");
    m_rootNode = node;
  }

  public CMNode getRootNode() {
    return m_rootNode;
  }
  /**
   * Returns the node at the cursor, then moves the cursor on.
   */
  public CMNode getAvailableNode () {
    CMNode node = null;
    int size = m_nodePool.size();
    FailUtil.internalAssert (0 <= m_currNode && m_currNode < size, "getAvailableNode: m_currNode not in range");

    node =  (CMNode) m_nodePool.elementAt (m_currNode);
    FailUtil.internalAssert( node != null, "getAvailableNode: node == null");

    m_currNode++;
    return node;
  }

  /**
   * Prints the cursor and the index of each node handed out so far.
   */
  public void outputDebug() {
    if (DEBUG) {
      System.out.println("m_currNode = " + m_currNode);
      for (int i = 0; i < m_currNode; i++) {
        System.out.println("node = " + i);
        CMNode node = (CMNode) m_nodePool.elementAt(i);
      }
    }
  }

  private void addNodes(int amt) {
    FailUtil.internalAssert (0 < amt, "addNodes: amt <= 0");

    CMNode node;
    for (int i = 0; i < amt; i++) {
      node = new CMNode();
      m_nodePool.addElement( node);
    }
  }

  private Vector m_nodePool = null;
  private CMNode m_rootNode = null;
  private int m_currNode = 0;
}
