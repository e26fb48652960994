/*
 * Node naming an attribute by value and holding the global attribute definition it resolves to,
 * which records this node back as a referrer.
 */
package com.pelrivan.sys.xml.schema;

public class AttributeRef extends CMNode {

  public AttributeRef() {
  }

  public AttributeRef(CMNode node) {
    this.parent = node.parent;
    this.children = node.children;
    this.id = node.id;
    this.value = node.value;
  }

  public GlobalAttributeDef getGlobalAttributeDef() {
    return globalAttributeDef;
  }

  /**
   * Also appends this node to the definition's referenced-by list, so a null def throws
   * NullPointerException after the field is set.
   */
  public void setGlobalAttributeDef(GlobalAttributeDef def) {
    this.globalAttributeDef = def;
    globalAttributeDef.addRef(this);
  }

   GlobalAttributeDef globalAttributeDef;
}
