/*
 * Element definition node whose CMNode constructor shares the source node's fields.
 */
package com.pelrivan.sys.xml.schema;

public class ElementDef extends ComponentDef {

  public ElementDef() {
  }

  public ElementDef(CMNode node) {
    this.parent = node.parent;
    this.children = node.children;
    this.id = node.id;
    this.value = node.value;
  }
}
