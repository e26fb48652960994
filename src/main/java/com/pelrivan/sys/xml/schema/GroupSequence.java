/*
 * Sequence group node whose default value is ","; the copy constructor takes the source's value.
 */
package com.pelrivan.sys.xml.schema;

public class GroupSequence extends CMNode {
	  public GroupSequence() {
      value = ",";
    }
	  public GroupSequence(CMNode node) {
	  	this.parent = node.parent;
	  	this.children = node.children;
	  	this.id = node.id;
		this.value = node.value;
	  }

}
