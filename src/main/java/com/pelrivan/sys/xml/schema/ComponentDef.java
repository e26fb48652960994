/*
 * Base for named definitions, with its own node name field and a list of the nodes that refer to
 * it.
 */
package com.pelrivan.sys.xml.schema;

import java.util.Vector;

abstract public class ComponentDef  extends CMNode {


  public void setNodeName(String name) {
    m_nodeName=name;
  }
  public String getNodeName() {
    return m_nodeName;
  }

  protected String m_nodeName;

  public void addRef( CMNode c)
  {
    m_referencedBy.addElement( c);
  }
  public Vector getReferencedBy()
  {
    return m_referencedBy;
  }
  /**
   * addRef keeps duplicates, and getReferencedBy returns this same live vector.
   */
  private Vector m_referencedBy=new Vector();//CMNodes that make reference

}
