/*
 * Abstract base for the nodes of a display tree built over the schema content model. Subclasses
 * supply cardinality, simple type and text rendering, and dump walks the tree printing each node's
 * text.
 */
package com.pelrivan.sys.xml.schema.display;

import com.pelrivan.sys.xml.schema.CMNode;
import com.pelrivan.sys.xml.schema.Cardinality;

public abstract class DisplayNode extends CMNode {
	String m_name = null;

	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		m_name = name;
	}
	
	/* Methods that need to be implemented for subclasses */
	public abstract void setCard(Cardinality card);
	public abstract String getCard();
	
	public abstract void setSimpleType(StringBuffer simpleType);
	public abstract String getSimpleType();
	
	public abstract String toString();
	public abstract String getTextDisplay();
	
	/**
	 * Prints one line per node, empty when the inherited value is blank, then recurses into
	 * children with three more spaces of indent. Null child slots are skipped, and a child that is
	 * not a DisplayNode makes the cast throw ClassCastException.
	 */
	public void dump(String indent) {
		StringBuffer sb = new StringBuffer();
		if ((value != null) && (value.trim().length() > 0)) {
			sb.append(indent + getTextDisplay());
		}
		
		System.out.println((sb.toString()));

		if (children != null) {
			for (int i = 0; i < children.length; ++i) {
				DisplayNode dn = (DisplayNode) children[i];
				if (dn != null) {
					dn.dump(indent + "   ");
				}
			}
		}
	}
}
