/*
 * Group node whose default value is "&"; the copy constructor takes the source's value.
 */
package com.pelrivan.sys.xml.schema;

public class GroupBoth extends CMNode {
  public GroupBoth() {
    value = "&";
  }
  public GroupBoth(CMNode node) {
    this.parent = node.parent;
    this.children = node.children;
    this.id = node.id;
    this.value = node.value;
  }
}
