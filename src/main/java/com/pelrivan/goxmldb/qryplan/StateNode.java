package com.pelrivan.goxmldb.qryplan;

import java.awt.Graphics;
import java.io.RandomAccessFile;

/**
 * A state with at most one successor, drawn as a horizontal chain.
 */
public class StateNode extends QryPlanNode
{
    public static final int IBS = 1;
    public static final int NC  = 2;
    public static final int FS  = 3;

    private StateShape  m_shape;
    private int		m_type;
    private QryPlanNode	m_qpn_Next;

    public StateNode(String stateName, int type, QryPlanNode next)
    {
        super();
        String strShapeInfo = null;

        // The stored name keeps this prefix, and loading builds a new StateNode from it, which
        // adds the prefix again.
        m_name      = "State:"+stateName;
        m_type      = type; 
        m_qpn_Next  = next;

        switch (m_type)
        {
            case IBS:
                // InputBacksource. No shape info.
                 break;
            case NC:
                 strShapeInfo = "NestCounter";
                 break;
            case FS:
                 strShapeInfo = "FilterState";
                 break;
            default:
                 break;
        }

        // Shape info fills the shape's index slot; it is null for IBS and unknown types.
        m_shape = new StateShape(m_name,"",strShapeInfo);
    }
    public void draw(Graphics g, int x, int y)
    {
        m_shape.draw(g,null,x,y);
        if (m_qpn_Next != null)
        {
            // The successor sits 150 px to the right on the same row.
            m_qpn_Next.draw(g,x+150,y);
            g.drawLine( x, y, x + 150, y);
        }
    }
    public int countOpNodes()
    {
        return 0;
    }
    public void savePlan(RandomAccessFile fs) throws Exception
    {
        long nextOffset = 0;
        long endPos;

        // Write our Header ID.
        fs.write(QryPlanDisplay.QPTYPE_STATE);

        // Remember the sibling pointer position and write a dummy for now.
        long lSib = fs.getFilePointer();
        // The offset stays 0 without a successor; buildNodes reads 0 as none.
        fs.writeLong(0);

        // Write State Type.
        fs.writeInt(m_type);

        // Write out state Text/Name.
        fs.writeUTF(m_name);

        // Fetch File Offset of FIRST Child.
        if (m_qpn_Next != null)
        {
            nextOffset = fs.getFilePointer();
            m_qpn_Next.savePlan(fs);
        }

        // Re-position onto our Sibling pointer and store this in it.
        // Return to current file pointer...
        endPos = fs.getFilePointer();
        // Patch the offset, then return to the end so the caller sees the end of this subtree.
        fs.seek(lSib);
        fs.writeLong(nextOffset);

        fs.seek(endPos);

    }
    public int  iGetYOS()
    {
       // The vertical extent comes from the end of the chain.
       if (m_qpn_Next != null)
           return (m_qpn_Next.iGetYOS());
       return(ND_EXTENT);
    }
}
