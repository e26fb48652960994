/*
 * Draws a predicate as a filled blue 40-pixel square centred on the point, with the predicate text
 * and an Index: label on two black lines below it; fill paints a rectangle in the current colour.
 */
package com.pelrivan.goxmldb.qryplan;

import java.awt.Color;
import java.awt.Graphics;

class QPPredShape extends Shape
{
   String m_strText;
   String m_strIdx;

   QPPredShape(String strText, String strIdx)
   {
     m_strText  = strText;
     m_strIdx   = "Index:"+strIdx;
   }
   //----------------------------------------------------------------------------
   //----------------------------------------------------------------------------
   void
   draw(Graphics g, QryPlanNode qsn,int xoffset, int yoffset)
   {
    int x = xoffset;
    int y = yoffset;

    g.setColor(Color.blue);

    g.drawRect(x-20,y-20, 40,40);
    g.fillRect(x-20,y-20, 40,40);

    g.setColor(Color.black);

    g.drawString(m_strText,x-20,y+20+15);
    // Second line's baseline is at y+50, 15 below the text line at y+35.
    g.drawString(m_strIdx, x-20,y+20+30);
   }

   void
   fill(Graphics g,int x, int y, int width, int height)
   {
      g.fillRect(x,y,width,height);
   }
}
