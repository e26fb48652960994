/*
 * An index step in an execution plan. draw shows the index shape with its root subtree 400 pixels
 * to the right and a database cylinder below it. savePlan writes a type byte, two offset slots and
 * the root subtree. Both methods use only the root, and the reported height is the fixed
 * ND_EXTENT.
 */
package com.pelrivan.goxmldb.qryplan;

import java.awt.Graphics;
import java.io.RandomAccessFile;

public class QepIndexNode extends QryPlanNode
{
    public static final int AND = 1;
    public static final int OR  = 2;
    public static final int NOT = 3;

    private QepIndexShape     m_shape;
    private QepDBShape        m_dbShape;
    private QryPlanNode       m_qpn_Next;

    private QryPlanNode       m_qpn_Root;

  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  public
  QepIndexNode(QryPlanNode qpNext, QryPlanNode qpRoot)
  {
    m_qpn_Next	= qpNext;
    m_qpn_Root	= qpRoot;
    m_shape		= new QepIndexShape("QNIndex");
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
    m_qpn_Root.draw(g,x+400, y);
    g.drawLine(x+40, y, x+400,y);
    // Vertical connector from below the label down to y+100, the top edge of the cylinder drawn
    // centred at y+120.
    g.drawLine(x, y+40, x, y+100);
    m_dbShape.draw(g, null, x, y+120);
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

    qpFile.write(QryPlanDisplay.QPTYPE_INDEX); // Index node
    offsetsPos = qpFile.getFilePointer();
    qpFile.writeLong(0L);
    qpFile.writeLong(0L);

    // Both slots get the same position, where the root record starts, because only the root
    // subtree follows the slots.
    nextOffset = qpFile.getFilePointer();
    rootOffset = qpFile.getFilePointer();
        m_qpn_Root.savePlan(qpFile);

    // Patch both slots, then return to the end so writing continues after the root subtree.
    long lEnd = qpFile.getFilePointer();
    qpFile.seek(offsetsPos);
    qpFile.writeLong(nextOffset);
    qpFile.writeLong(rootOffset);

    qpFile.seek(lEnd);
  }

  public
  int iGetYOS()
  {
    return ND_EXTENT;
  }
}
