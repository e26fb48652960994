/*
 * Simple type reference node; the String constructor stores the name directly as its value, and
 * the CMNode constructor shares the source's fields.
 */
package com.pelrivan.sys.xml.schema;

public class SimpleTypeRef extends CMNode {

  public SimpleTypeRef() {
  }
  public SimpleTypeRef(String s) {
    this.value = s;
  }
  public SimpleTypeRef(CMNode node) {
    this.parent = node.parent;
    this.children = node.children;
    this.id = node.id;
    this.value = node.value;
  }
  int m_sdid;
}
