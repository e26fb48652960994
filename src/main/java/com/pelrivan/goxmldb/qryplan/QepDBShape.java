/*
 * Draws a database as a blue cylinder, a filled top ellipse joined by two side lines to an
 * outlined bottom ellipse, with the label below it; fill paints a rectangle in the current colour.
 */
package com.pelrivan.goxmldb.qryplan;

import java.awt.Color;
import java.awt.Graphics;

class QepDBShape extends Shape
{
   String m_strText;

   public
   QepDBShape(String strText)
   {
     m_strText  = strText;
   }
   //----------------------------------------------------------------------------
   //----------------------------------------------------------------------------
   void
   draw(Graphics g, QryPlanNode qsn,int xoffset, int yoffset)
   {
    int x = xoffset;
    int y = yoffset;

    g.setColor(Color.blue);
    // top
    g.drawOval(x-20,y-20, 40,20);
    g.fillOval(x-20,y-20, 40,20);

    // Side lines run from y-10, the middle of the top ellipse, to y+30, the middle of the bottom
    // ellipse, which spans y+20 to y+40.
    g.drawLine(x-20,y-20+10,x-20,y-20+40+10);
    g.drawLine(x+20,y-20+10,x+20,y-20+40+10);

    g.drawOval(x-20,y-20+40, 40,20);

    g.setColor(Color.black);

    // Label baseline at y+55, 15 below the cylinder's bottom.
    g.drawString(m_strText,x-20,y+20+35);
   }

   void
   fill(Graphics g,int x, int y, int width, int height)
   {
      g.fillRect(x,y,width,height);
   }
}
