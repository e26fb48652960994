/*
 * Choice group node whose default value is "|"; the copy constructor takes the source's value.
 */
package com.pelrivan.sys.xml.schema;

public class GroupChoice extends CMNode {
	  public GroupChoice() {
      value = "|";
    }
	  public GroupChoice(CMNode node) {
	  	this.parent = node.parent;
	  	this.children = node.children;
	  	this.id = node.id;
		this.value = node.value;
		}
}
