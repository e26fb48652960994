/*
 * Global group definition; getComponentDefType maps it to CKID_GROUP.
 */
package com.pelrivan.sys.xml.schema;

public class GlobalGroupDef extends GroupDef {

  public GlobalGroupDef() {
  }

  public GlobalGroupDef(CMNode node) {
    super(node);
  }
}
