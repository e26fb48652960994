/*
 * Global attribute definition; getComponentDefType maps it to CKID_ATTRIBUTE.
 */
package com.pelrivan.sys.xml.schema;

public class GlobalAttributeDef extends AttributeDef {

  public GlobalAttributeDef() {
  }
  public GlobalAttributeDef(CMNode node) {
    super(node);
  }
}
