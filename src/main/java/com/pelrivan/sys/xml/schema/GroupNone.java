/*
 * Group node with no default value; the copy constructor shares the source's fields.
 */
package com.pelrivan.sys.xml.schema;

public class GroupNone extends CMNode {
  public GroupNone() {
  }
  public GroupNone(CMNode node) {
    this.parent = node.parent;
    this.children = node.children;
    this.id = node.id;
    this.value = node.value;
  }
  }
