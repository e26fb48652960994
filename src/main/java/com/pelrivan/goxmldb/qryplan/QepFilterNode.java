/*
 * A filter step in an execution plan. draw puts the filter shape at the point, its root subtree
 * 200 pixels to the right, and the next step below it, spaced by iGetYOS. savePlan writes a type
 * byte and two offset slots, then the next and root subtrees, and patches the slots with the
 * position where each subtree starts. Saving requires both root and next to be non-null; drawing
 * and measuring require root.
 */
package com.pelrivan.goxmldb.qryplan;

import java.awt.Graphics;
import java.io.RandomAccessFile;

public class QepFilterNode extends QryPlanNode
{
    private QepFilterShape    m_shape;
    private QryPlanNode       m_qpn_Next;
    private QryPlanNode       m_qpn_Root;
  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  public
  QepFilterNode(QryPlanNode qpNext, QryPlanNode qpRoot)
  {
    m_qpn_Next	= qpNext;
    m_qpn_Root	= qpRoot;
    m_shape		= new QepFilterShape("QNFilter");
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

    if (m_qpn_Next !=null)
    {
      // Example: a root of height 50 gives yos = 40+80+50 = 170, so the next step is drawn 170
      // below, and its connector starts at y+40, just under the label.
      int yos = iGetYOS();
      m_qpn_Next.draw(g, x, y+yos);
      g.drawLine(x, y+40, x, y+yos);
    }

    // The connector starts at x+40, the parallelogram's rightmost x.
    m_qpn_Root.draw(g,x+160+40, y);
    g.drawLine(x+40,y, x+160+40, y);
  }
  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  public
  int
  countOpNodes()
  {
    return 0;
  }
  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  public
  void
  savePlan(RandomAccessFile qpFile) throws Exception
  {
    long         offsetsPos = 0;
    long         nextOffset = 0;
    long         rootOffset = 0;

    qpFile.write(QryPlanDisplay.QPTYPE_FILTER); // Filter node
    offsetsPos = qpFile.getFilePointer();
    qpFile.writeLong(0L);
    qpFile.writeLong(0L);

    // Offsets are absolute file positions where each child record begins.
    nextOffset = qpFile.getFilePointer();
        m_qpn_Next.savePlan(qpFile);
    rootOffset = qpFile.getFilePointer();
        m_qpn_Root.savePlan(qpFile);

    // Patch both slots, then seek back to the end so the caller's next write follows this subtree.
    long lEnd = qpFile.getFilePointer();
    qpFile.seek(offsetsPos);
    qpFile.writeLong(nextOffset);
    qpFile.writeLong(rootOffset);

    qpFile.seek(lEnd);
  }
  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  public
  int iGetYOS()
  {
    return 40+80+m_qpn_Root.iGetYOS();
  }
}
