/*
 * Draws an operator as a filled red circle of radius 20 centred on the given point, with its label
 * in black starting at the circle's left edge; fill paints a rectangle in the current colour.
 */
package com.pelrivan.goxmldb.qryplan;

import java.awt.Color;
import java.awt.Graphics;

class QPOpShape extends Shape
{
   String m_strText;

   public
   QPOpShape(String strText)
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

    g.setColor(Color.red);

    g.drawOval(x-20,y-20, 40,40);
    g.fillOval(x-20,y-20, 40,40);

    g.setColor(Color.black);

    // Baseline at y+35: 20 down to the circle's bottom plus 15 for the text.
    g.drawString(m_strText,x-20,y+20+15);
   }

   void
   fill(Graphics g,int x, int y, int width, int height)
   {
      g.fillRect(x,y,width,height);
   }
}
