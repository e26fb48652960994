package com.pelrivan.goxmldb.qryplan;

import java.awt.Canvas;
import java.awt.Graphics;

/**
 * The "Shape" card of GraphicsCards: a canvas that paints the query plan through its shape.
 */
class ShapeTest extends Canvas
{
  QryPlanShape    m_shape;

  public
  ShapeTest(QryPlanShape shape)
  {
    m_shape = shape;
  }

  public void
  paint(Graphics g)
  {
    m_shape.draw(g, null, 0, 0);
  }
}
