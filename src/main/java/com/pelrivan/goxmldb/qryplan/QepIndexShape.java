/*
 * Draws an index as a green parallelogram with the same geometry as the filter shape: top edge
 * from x-20 to x+20 at y-20, bottom edge from x to x+40 at y+20, label baseline at y+35. fill
 * paints a rectangle in the current colour.
 */
package com.pelrivan.goxmldb.qryplan;

import java.awt.Color;
import java.awt.Graphics;

class QepIndexShape extends Shape
{
   String m_strText;

   public
   QepIndexShape(String strText)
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

    int yh = 40;

    g.setColor(Color.green);

    // parallelogram outline
    g.drawLine(x-yh/2,y-yh/2,x-yh/2+yh,y-yh/2);
    g.drawLine(x,y+yh/2,x+yh,y+yh/2);
    g.drawLine(x-yh/2,y-yh/2,x,y+yh/2);
    g.drawLine(x-yh/2+yh,y-yh/2,x+yh,y+yh/2);

    g.setColor(Color.black);

    g.drawString(m_strText,x-yh/2,y+yh/2+15);
   }

   void
   fill(Graphics g,int x, int y, int width, int height)
   {
      g.fillRect(x,y,width,height);
   }
}
