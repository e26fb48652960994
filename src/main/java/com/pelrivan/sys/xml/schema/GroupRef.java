/*
 * Node naming a group and holding the global group definition it resolves to, which records this
 * node as a referrer.
 */
package com.pelrivan.sys.xml.schema;

public class GroupRef extends CMNode {
	  public GroupRef() {
	  }
	  public GroupRef(CMNode node) {
	  	this.parent = node.parent;
	  	this.children = node.children;
	  	this.id = node.id;
		this.value = node.value;
	  }
      public GlobalGroupDef getGlobalGroupDef() {
      	return globalGroupDef;
      }
      /**
       * A null def throws NullPointerException after the field is already set.
       */
      public void setGlobalGroupDef(GlobalGroupDef def) {
      	this.globalGroupDef = def;
      	globalGroupDef.addRef(this);
      }

      GlobalGroupDef globalGroupDef;


}
