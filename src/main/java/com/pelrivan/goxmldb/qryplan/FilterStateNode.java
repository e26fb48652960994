/*
 * A plan node for a filter state that draws itself, measures its height, and serializes itself
 * together with its predicate subtrees and a following node. draw stacks the predicates in a
 * column below the state and puts the next node to its right. iGetYOS reports the height that
 * layout needs so parents can space their children. savePlan writes a record with placeholder
 * offsets, writes the children after it, then seeks back to fill the offsets in, using the
 * m_fSaved flag so that a node reached twice has its predicates written once.
 */
package com.pelrivan.goxmldb.qryplan;

import java.awt.Graphics;
import java.io.RandomAccessFile;
import java.util.Vector;

public class FilterStateNode extends QryPlanNode
{
  /**
   * Vertical gap in pixels before each predicate, and horizontal distance to the predicates and to
   * the next node.
   */
  private static final int FS_YOS = 50;
  private static final int FS_XOS = 100;

    private StateShape        m_shape;
    private QryPlanNode       m_qpn_Next;
    private int               m_type;
    /**
     * Predicates in insertion order; stays null until the first addPred, and may hold null
     * entries, which draw skips and savePlan stores as offset 0.
     */
    private Vector            m_vecPreds = null;

    private String            m_desc = null;

  public
  FilterStateNode(String name, String desc, QryPlanNode qpn_Next)
  {
    m_name		= name;
    m_desc		= desc;
    m_qpn_Next	= qpn_Next;
    m_shape		= new StateShape(m_name,m_desc,"FilterState");
  }
  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  public
  void addPred(QryPlanNode qpn)
  {
    if (m_vecPreds==null)
    {
      m_vecPreds = new Vector();
    }
    m_vecPreds.addElement(qpn);
  }
  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  public
  void draw(Graphics g, int xoffset, int yoffset)
  {
    int x = xoffset;
    int y = yoffset;

    QryPlanNode qpn;

    m_shape.draw(g, null, x, y);

    if (m_vecPreds!=null)
    {
      for(int i=0; i < m_vecPreds.size(); i++)
      {
        qpn = (QryPlanNode) m_vecPreds.elementAt(i);
        if (qpn!=null)
        {
          // Each non-null predicate goes 50 pixels below the previous subtree and 100 to the right.
          // The next node stays on this row, 100 to the right.
          y +=FS_YOS;
          qpn.draw(g, x+FS_XOS, y);
          y += qpn.iGetYOS();
        }
      }
    }
    if (m_qpn_Next !=null)
    {
      // The next node uses the original offsets rather than y, so stacking predicates never moves
      // it off this row.
      m_qpn_Next.draw(g, xoffset+FS_XOS, yoffset);
            g.drawLine(xoffset, yoffset, xoffset+FS_XOS, yoffset);
    }
  }
  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  public
  int
  countOpNodes()
  {
    // Filter state nodes add nothing to the operator count.
    return 0;
  }
  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  public
  void
  savePlan(RandomAccessFile qpFile) throws Exception
  {
    // Record layout: type byte, UTF name, UTF desc, long offset of the next record, int predicate
    // count, one long per predicate, the predicate records, then the next record.
    long         nextOffsetPos = 0;
    long         nextOffset = 0;
    long         lPredsEnd = 0;
    int          predCount = 0;
    boolean      wasSaved = false;

    qpFile.write(QryPlanDisplay.QPTYPE_FILTSTATE); // FilterState node
    qpFile.writeUTF(m_name);
    qpFile.writeUTF(m_desc);

    // Remembers where the next-record offset goes so it can be patched once the next node's
    // position is known.
    nextOffsetPos = qpFile.getFilePointer();
    qpFile.writeLong(0L);// location of KID!

    // The flag is set before any predicate is written, so if the recursion reaches this node again
    // it is written with a zero count instead of looping.
    wasSaved = m_fSaved;
    m_fSaved = true;

    if (!wasSaved)
    {
      predCount = m_vecPreds==null?0:m_vecPreds.size();
      qpFile.writeInt(predCount);

      long[]  predOffsets = new long[predCount];
      QryPlanNode pred;

      long lPtrTable = qpFile.getFilePointer();
      for(int j = 0 ; j < predCount ; j++)
      {
        qpFile.writeLong(0L);// placeholder pointers, filled in below
      }
      for(int i = 0 ; i < predCount ; i++)
      {
        pred = (QryPlanNode)m_vecPreds.elementAt(i);

        // Each offset is the absolute file position where that predicate's record begins; a null
        // predicate is stored as 0 and writes nothing.
        predOffsets[i] = qpFile.getFilePointer();
        if(pred==null)
        {
          predOffsets[i] = 0;
        }
        else
        {
          pred.savePlan(qpFile);
        }
      }
      lPredsEnd = qpFile.getFilePointer();

      // Rewriting the table leaves the pointer just after it, so it is then returned to the end
      // of the predicates.
      qpFile.seek(lPtrTable);

      for(int p = 0 ; p < predCount ; p++)// write pointers to transitions.
      {
        qpFile.writeLong(predOffsets[p]);
      }
      qpFile.seek(lPredsEnd);
    }
    else
    { // count.
      // A node that was already saved elsewhere gets a zero count and no pointer table here.
      qpFile.writeInt(0);
    }

    if (m_qpn_Next !=null)
    {
      if (lPredsEnd != 0)
      {
        qpFile.seek(lPredsEnd);
      }
      nextOffset = qpFile.getFilePointer();
      m_qpn_Next.savePlan(qpFile);
    }

    // Patch the next offset, which stays 0 when there is no next node, then return to the end so
    // the caller keeps writing after this whole subtree.
    long lEnd = qpFile.getFilePointer();
    qpFile.seek(nextOffsetPos);
    qpFile.writeLong(nextOffset);
    qpFile.seek(lEnd);

  }
  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  public
  int iGetYOS()
  {
    // Height is the larger of the next node's height and the predicate column: 50 per slot, null
    // slots included, plus each non-null predicate's height. Example: slots of height 30 and 0
    // with a next node of height 60 give max(100+30, 60) = 130.
    int iYOS = 0;
    if (m_qpn_Next !=null)
    {
      iYOS = m_qpn_Next.iGetYOS();
    }
    if (m_vecPreds==null)
    {
      return iYOS;
    }

    int predsHeight = FS_YOS*m_vecPreds.size();
    for(int i=0; i < m_vecPreds.size(); i++)
    {
      if (m_vecPreds.elementAt(i)!=null)
      predsHeight +=((QryPlanNode) m_vecPreds.elementAt(i)).iGetYOS();
    }
    return Math.max(predsHeight, iYOS);
  }
}
