/*
 * Attribute definition node whose CMNode constructor shares another node's parent, children array,
 * id and value.
 */
package com.pelrivan.sys.xml.schema;

public class AttributeDef extends ComponentDef {
  public AttributeDef() {
  }

  public AttributeDef(CMNode node) {
    this.parent = node.parent;
    this.children = node.children;
    this.id = node.id;
    this.value = node.value;
  }
}
