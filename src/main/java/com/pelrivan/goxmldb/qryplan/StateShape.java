package com.pelrivan.goxmldb.qryplan;

import java.awt.Color;
import java.awt.Graphics;

class StateShape  extends Shape
{
    String      m_strText;
    String      m_strIdx;
    String      m_strDesc;       

    /**
     * Parameter order is name, description, index; StateNode passes its shape info as the index.
     */
    StateShape(String name,String descr,String index)
    {
        m_strText = name;
        m_strIdx  = index;
        m_strDesc = descr;
    }
    void draw(Graphics g,QryPlanNode qpn,int x,int y)
    {
        g.setColor(Color.orange);
        // A 40x40 square centred on (x,y); at (50,50) it spans 30 to 70 on both axes.
        g.drawRect(x-QryPlanNode.ND_EXTENT/2,
                   y-QryPlanNode.ND_EXTENT/2,
                   QryPlanNode.ND_EXTENT,
                   QryPlanNode.ND_EXTENT);
        g.fillRect(x-QryPlanNode.ND_EXTENT/2,
                   y-QryPlanNode.ND_EXTENT/2,
                   QryPlanNode.ND_EXTENT,
                   QryPlanNode.ND_EXTENT);
        g.setColor(Color.black);
        // Index line 20 px above the bottom edge, name on it, description 12 px below. At y=50
        // these are y=50, 70 and 82.
        if (m_strIdx != null)
            g.drawString(m_strIdx,x-QryPlanNode.ND_EXTENT/2,(y+QryPlanNode.ND_EXTENT/2)-20);
        g.drawString(m_strText,x-QryPlanNode.ND_EXTENT/2,(y+QryPlanNode.ND_EXTENT/2));
        g.drawString(m_strDesc,x-QryPlanNode.ND_EXTENT/2,(y+QryPlanNode.ND_EXTENT/2)+12);
    }
    void fill(Graphics g,int x, int y, int width, int height)
    {
        g.fillRect(x,y,width,height);
    }
}
