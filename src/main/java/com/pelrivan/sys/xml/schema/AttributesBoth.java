/*
 * Attribute-group node whose default value is "&"; the copy constructor takes the source's value
 * instead.
 */
package com.pelrivan.sys.xml.schema;

public class AttributesBoth extends CMNode {
  public AttributesBoth() {
    value = "&";
  }
  public AttributesBoth(CMNode node) {
    this.parent = node.parent;
    this.children = node.children;
    this.id = node.id;
    this.value = node.value;
  }
}
