/*
 * Local attribute definition, built through the AttributeDef copy constructor.
 */
package com.pelrivan.sys.xml.schema;

public class LocalAttributeDef extends AttributeDef {
    public LocalAttributeDef() {
    }
    public LocalAttributeDef(CMNode node) {
	super(node);
    }
}
