/*
 * Leaf predicate node that holds a text and an index string, draws them with a QPPredShape, and
 * writes them to the plan file after a QPTYPE_PRED header byte.
 */
package com.pelrivan.goxmldb.qryplan;

import java.awt.Graphics;
import java.io.RandomAccessFile;

public class QryPlanPred extends QryPlanNode
{
    private QPPredShape  m_shape;
    private String	 m_strText;
    private String	 m_strIndex;

    public QryPlanPred(String text, String index)
    {
        super();

        m_strText = text;
        m_strIndex= index;

        m_shape = new QPPredShape(m_strText,m_strIndex);
    }
    public void draw(Graphics g, int x, int y)
    {
        m_shape.draw(g,null,x,y);
    }
    /**
     * A leaf adds no operator width, so QryPlanOp places a predicate child one 80-pixel step out.
     */
    public int countOpNodes()
    {
        return 0;
    }
    public void savePlan(RandomAccessFile fs)
    {
        try
        {
            // Write Header ID First...
            fs.write(QryPlanDisplay.QPTYPE_PRED);

            //Write Text and Index Values Now.
            fs.writeUTF(m_strText);
            // The order must match the QPTYPE_PRED read in buildNodes: text first, then index.
            fs.writeUTF(m_strIndex);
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
