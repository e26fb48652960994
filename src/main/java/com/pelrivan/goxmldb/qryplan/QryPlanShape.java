/*
 * Shape that wraps a whole plan tree: draw ignores its arguments and draws the root at (50,50),
 * setQryPlan swaps the root, and a null root draws nothing.
 */
package com.pelrivan.goxmldb.qryplan;

import java.awt.Graphics;

class QryPlanShape extends Shape
{
    QryPlanNode 	m_qpRoot;

    public void setQryPlan(QryPlanNode qpn)
    {
        m_qpRoot = qpn;
    }

    public QryPlanShape(QryPlanNode qpn)
    {
        m_qpRoot = qpn;
    }
    // Implement Displaying of query plan here.               
    void draw(Graphics g,QryPlanNode qpn,int x,int y)
    {
        if (m_qpRoot != null)
        {
            m_qpRoot.draw(g,50,50);
        }
    }
    void fill(Graphics g,int x,int y,int width,int height)
    {
    }
}
