package com.pelrivan.goxmldb.qryplan;

import java.awt.Graphics;
import java.io.RandomAccessFile;

/**
 * Binary AND/OR/NOT node. Both children must be non-null, since draw and countOpNodes call them
 * unchecked.
 */
public class QryPlanOp extends QryPlanNode
{
    public static final int AND = 1;
    public static final int OR  = 2;
    public static final int NOT = 3;


    private QPOpShape   m_shape;
    private QryPlanNode 	m_qpn_Left,m_qpn_Right;
    private int		m_type;

    public QryPlanOp(QryPlanNode left, QryPlanNode right, int type)
    {
        super();
        String strOp = null;

        m_qpn_Left  = left;
        m_qpn_Right = right;
        m_type      = type; 

        switch (m_type)
        {
            case AND:
                 strOp = "And";
                 break;
            case OR:
                 strOp = "Or";
                 break;
            case NOT:
                 strOp = "Not";
                 break;
            default:
                 break;
        }

        // An unknown operator type gives a null label.
        m_shape = new QPOpShape(strOp);
    }
    public void draw(Graphics g, int x, int y)
    {
        m_shape.draw(g,null,x,y);
        // Children are drawn 80 px lower and 80 px sideways per op node in their subtree, plus
        // one. A left child holding one op is drawn 160 px left.
        int iCtL = m_qpn_Left.countOpNodes() + 1;
        m_qpn_Left.draw(g,x - (ND_EXTENT*2)*iCtL,y+(ND_EXTENT*2));
        int iCtR = m_qpn_Right.countOpNodes() + 1;
        m_qpn_Right.draw(g,x + (ND_EXTENT*2)*iCtR,y+(ND_EXTENT*2));
        g.drawLine( x, y, x - (ND_EXTENT*2)*iCtL, y+(ND_EXTENT*2));
        g.drawLine( x, y, x + (ND_EXTENT*2)*iCtR, y+(ND_EXTENT*2));
    }
    public int countOpNodes()
    {
        int ct = 0;

        // Counts this node and every op node below it; other node kinds add 0.
        return(m_qpn_Left.countOpNodes() + m_qpn_Right.countOpNodes() + 1); 
    }
    public void savePlan(RandomAccessFile fs) 
    {
        long leftOffset = 0;
        long rightOffset = 0;

        try
        {
            fs.write(QryPlanDisplay.QPTYPE_OP);

            // Write the specific operator type.
            fs.writeInt(m_type);

            // mini header with the following 3 data items: type/left_ptr/right_ptr
            // leftOffset is pointer to beginning of left sibling (child).
            // rightOffset is pointer to beginning of right sibling (child).
            
            // Save my offset before writing the "left" and "right" pointers..
            long lHdr = fs.getFilePointer();
            // Zero placeholders are patched once the children are written. The left child always
            // starts right after them, 21 bytes past the header byte.
            fs.writeLong(0);
            fs.writeLong(0);

            // Get File Offset of entry about to be appended. -L. Pointer below.
            leftOffset = fs.getFilePointer();		

            // Now add Left Sibling, then Right Sibling.
            m_qpn_Left.savePlan(fs);
            rightOffset = fs.getFilePointer();
            m_qpn_Right.savePlan(fs);

            // Back to where we were, end of file...
            long endPos = fs.getFilePointer();
            // Patch the offsets, then return to the end so the caller's offsets stay correct.
            fs.seek(lHdr);
            fs.writeLong(leftOffset);
            fs.writeLong(rightOffset);

            // Reposition our File Pointer back to where we were.
            fs.seek(endPos);
        }
        catch (Exception e)
        {
            System.out.println(e.getMessage());
            throw new RuntimeException(e);
        }
    }
    public int  iGetYOS()
    {
        return(ND_EXTENT);
    }
}
