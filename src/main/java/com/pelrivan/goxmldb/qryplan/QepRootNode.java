/*
 * Leaf of an execution plan. draw shows a root shape joined by a vertical line to a database
 * cylinder below it. savePlan writes a single type byte with no offsets or children, and the
 * height reported to parents is the fixed ND_EXTENT.
 */
package com.pelrivan.goxmldb.qryplan;

import java.awt.Graphics;
import java.io.RandomAccessFile;

public class QepRootNode extends QryPlanNode
{
    private QepIndexShape     m_shape;
    private QepDBShape        m_dbShape;

  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  public
  QepRootNode(QryPlanNode qpRoot)
  {
    m_shape		= new QepIndexShape("QNRoot");
    m_dbShape		= new QepDBShape("PersonDB");
  }
  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  public
  void
  draw(Graphics g, int xoffset, int yoffset)
  {
    int x = xoffset;
    int y = yoffset;

    m_shape.draw(g, null, x, y);
    // The line starts at the shape's centre and ends at y+100, the top edge of the cylinder
    // centred at y+120.
    g.drawLine(x, y, x, y+100);
    m_dbShape.draw(g, null, x, y+120);
  }
  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  public
  int
  countOpNodes()
  {
    // Contributes nothing to the operator count.
    return 0;
  }
  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  public
  void
  savePlan(RandomAccessFile qpFile) throws Exception
  {
    long         l0 = 0;
    long         l1 = 0;

    // Nothing follows the type byte, unlike filter and index records, which carry offset slots.
    qpFile.write(QryPlanDisplay.QPTYPE_ROOT); // Root node
  }

  public
  int iGetYOS()
  {
    return ND_EXTENT;
  }
}
