/*
 * Global element definition; getComponentDefType maps it to CKID_ELEMENT.
 */
package com.pelrivan.sys.xml.schema;

public class GlobalElementDef extends ElementDef {

  public GlobalElementDef() {
  }
  public GlobalElementDef(CMNode node) {
    super(node);
  }
}
