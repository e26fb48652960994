/*
 * Parenthesized group node whose default value is "("; the copy constructor takes the source's
 * value.
 */
package com.pelrivan.sys.xml.schema;

public class GroupParenthesized extends CMNode  {
  public GroupParenthesized() {
    value = "(";
  }
  public GroupParenthesized(CMNode node) {
    this.parent = node.parent;
    this.children = node.children;
    this.id = node.id;
    this.value = node.value;
  }
}
