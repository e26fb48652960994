/*
 * Node naming an element and holding the global element definition it resolves to, which records
 * this node as a referrer.
 */
package com.pelrivan.sys.xml.schema;

public class ElementRef extends CMNode {

  public ElementRef() {
  }

  public ElementRef(CMNode node) {
    this.parent = node.parent;
    this.children = node.children;
    this.id = node.id;
    this.value = node.value;
  }

  public GlobalElementDef getGlobalElementDef() {
    return globalElementDef;
  }

  /**
   * A null def throws NullPointerException after the field is already set.
   */
  public void setGlobalElementDef(GlobalElementDef def) {
    this.globalElementDef = def;
    def.addRef(this);
  }

   GlobalElementDef globalElementDef;
}
