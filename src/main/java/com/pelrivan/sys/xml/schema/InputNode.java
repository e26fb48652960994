/*
 * Definition node for input, whose CMNode constructor shares the source node's fields.
 */
package com.pelrivan.sys.xml.schema;

public class InputNode extends ComponentDef {

  public InputNode() {
  }

  public InputNode(CMNode node) {
    this.parent = node.parent;
    this.children = node.children;
    this.id = node.id;
    this.value = node.value;
  }
}
