/*
 * Panel with a CardLayout holding a single card named Shape, a ShapeTest view over a QryPlanShape
 * built from the plan; setQryPlan passes a new plan on to that same shape.
 */
package com.pelrivan.goxmldb.qryplan;

import java.awt.CardLayout;
import java.awt.Panel;

class GraphicsCards extends Panel
{
  QryPlanShape    m_qps;
  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  public void
  setQryPlan(QryPlanNode qpn)
  {
    m_qps.setQryPlan(qpn);
  }

  public
  GraphicsCards(QryPlanNode qpn)
  {
    m_qps = new QryPlanShape(qpn);

    setLayout(new CardLayout());

    ShapeTest st = new ShapeTest(m_qps);
    add("Shape", st);
  }
}
