/*
 * Main display panel: a row of Quit, Next, Previous and Last buttons and a query text field sits
 * at the top, and a GraphicsCards view of the current plan fills the centre. The listener given to
 * the constructor receives every button action. setQryPlan and setXPathText let that listener
 * change the plan drawing and the query text. A container listener passes component-added events
 * on this panel to GraphicsPanel_ComponentAdded.
 */
package com.pelrivan.goxmldb.qryplan;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dimension;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionListener;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.ItemListener;
import java.util.EventListener;

class GraphicsPanel extends Panel
{
  ActionListener al;
  ItemListener   il;

  public    GraphicsCards cards;

  private   QryPlanNode     m_qpRoot;
  private   GraphicsCards   m_gc;
  TextField                 m_tfQry;
  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  public
  void
  setXPathText(String xpath)
  {
    m_tfQry.setText(xpath);
  }
  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  public
  void
  setQryPlan(QryPlanNode qpn)
  {
    m_qpRoot = qpn;
    // m_gc is null only until the constructor creates the cards, so a call made before then just
    // records the plan.
    if (m_gc!=null)
    {
      m_gc.setQryPlan(m_qpRoot);
    }
  }
  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  GraphicsPanel(EventListener target, QryPlanNode qpRoot)
  {
    // The target must implement both ActionListener and ItemListener, or these casts throw
    // ClassCastException.
    al=(ActionListener)target;
    il=(ItemListener) target;

    setLayout(new BorderLayout());

    m_qpRoot = qpRoot;
    // The first plan of the XStream.qpf in the working directory.
    if (m_qpRoot == null)
    {
      initQryPlan();  // TESTING
    }

    // The cards are built from m_qpRoot after any fallback load, so the first drawing shows the
    // loaded plan.
    cards = new GraphicsCards(m_qpRoot);
    add("Center", cards);

    // cards and m_gc refer to the same component.
    m_gc = cards;

    Panel p= new Panel();

    Button b;

    b = new Button("Quit");
    // All four buttons share the one ActionListener.
    b.addActionListener(al);
    p.add(b);

    b= new Button("Next");
    b.addActionListener(al);
    p.add(b);

    b= new Button("Previous");
    b.addActionListener(al);
    p.add(b);

    b= new Button("Last");
    b.addActionListener(al);
    p.add(b);

    // TextField(String) takes its column count from the text length, so the trailing spaces widen
    // the field.
    m_tfQry = new TextField("Query:                                                    ");
    m_tfQry.setBounds(10+getInsets().left, 10 + getInsets().top, 70, 10 + getInsets().top);
    p.add(m_tfQry);

    add("North", p);

    setSize(400,400);

    addContainerListener(new SymContainer(this));
  }

  private
  void initQryPlan()
  {
    QryPlanDisplay qpd = new QryPlanDisplay();
    m_qpRoot = qpd.loadPlan(null,0);
  }

  public
  Dimension getPreferredSize()
  {
    // A fixed preferred size, independent of the 400 by 400 set in the constructor.
    return new Dimension(200, 100);
  }

  void GraphicsPanel_ComponentAdded(ContainerEvent e)
  {
  }

  static class SymContainer extends ContainerAdapter
  {
    private final GraphicsPanel   owner;

    SymContainer(GraphicsPanel owner)
    {
      this.owner = owner;
    }
    public void componentAdded(ContainerEvent e)
    {
      // Only events whose source is the owning panel are passed on.
      if (e.getSource() == owner)
      {
        owner.GraphicsPanel_ComponentAdded(e);
      }
    }
  }
}
