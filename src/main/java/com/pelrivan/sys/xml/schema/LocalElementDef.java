/*
 * Local element definition, built through the ElementDef copy constructor.
 */
package com.pelrivan.sys.xml.schema;

public class LocalElementDef extends ElementDef {

  public LocalElementDef() {
  }
  public LocalElementDef(CMNode node) {
    super(node);
  }
}
