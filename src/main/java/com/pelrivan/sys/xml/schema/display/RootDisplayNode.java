/*
 * Builds a display tree from a schema content-model node: the constructor calls traverse, which
 * attaches ElementDN, AttributeDN and GroupDN nodes under this root. Cardinality, sequence,
 * parenthesized groups and group references add no node of their own, so their contents attach to
 * the nearest display ancestor. An element reference expands the referenced global definition
 * beneath the new element node, while m_expanding tracks the definitions on the current expansion
 * path.
 */
package com.pelrivan.sys.xml.schema.display;

import com.pelrivan.sys.xml.schema.AttributesBoth;
import com.pelrivan.sys.xml.schema.CMNode;
import com.pelrivan.sys.xml.schema.Cardinality;
import com.pelrivan.sys.xml.schema.ElementRef;
import com.pelrivan.sys.xml.schema.GlobalElementDef;
import com.pelrivan.sys.xml.schema.GlobalGroupDef;
import com.pelrivan.sys.xml.schema.GroupBoth;
import com.pelrivan.sys.xml.schema.GroupChoice;
import com.pelrivan.sys.xml.schema.GroupNone;
import com.pelrivan.sys.xml.schema.GroupParenthesized;
import com.pelrivan.sys.xml.schema.GroupRef;
import com.pelrivan.sys.xml.schema.GroupSequence;
import com.pelrivan.sys.xml.schema.LocalAttributeDef;
import com.pelrivan.sys.xml.schema.LocalElementDef;
import com.pelrivan.sys.xml.schema.SimpleTypeRef;

import java.util.HashSet;
import java.util.Set;

public class RootDisplayNode extends DisplayNodeAdapter {
	String m_cardSymbol = null;
	String m_simpleType = null;
	/**
	 * Global element definitions being expanded along the current chain of ElementRef nodes, used
	 * to stop recursive references from expanding without end.
	 */
	private Set<CMNode> m_expanding = new HashSet<CMNode>();
	
	public RootDisplayNode(CMNode baseNode) {
		traverse(this, baseNode);
	}

	/**
	 * Handles the children of baseNode but not baseNode itself. For each child it decides whether
	 * to create a display node and whether to descend, and new nodes hang under parentDisplay.
	 */
	public void traverse(DisplayNode parentDisplay, CMNode baseNode) {
		for (int i = 0; i < baseNode.getNumChildren(); ++i) {
			CMNode node = baseNode.getChild(i);
			DisplayNode displayNode = null;
			boolean traverseChild = true; 
			
			if (node instanceof GlobalElementDef) {
				// Only traverse a GlobalElementDef that is not referenced
				// from anywhere else
				GlobalElementDef def = (GlobalElementDef) node;
				// A referenced global element is not shown at top level, because it appears
				// wherever an ElementRef expands it.
				if (def.getReferencedBy().size() != 0) {
					traverseChild = false;  
				} else {
					displayNode = new ElementDN();
				}
			} else if (node instanceof GlobalGroupDef) {
				traverseChild = false;
			} else if (node instanceof Cardinality) {
				// Cardinality adds no display node of its own
				traverse(parentDisplay, node);
				traverseChild = false;
			} else if (node instanceof GroupSequence) {
				// Each child of the sequence is passed as the base node, so that call handles the
				// child's own children under parentDisplay; for a Cardinality child this matches
				// the Cardinality branch.
				for (int j = 0; j < node.getNumChildren(); ++j) {
					traverse(parentDisplay, node.getChild(j));
				}
				traverseChild = false;
			} else if (node instanceof LocalAttributeDef) {
				displayNode = new AttributeDN();
				if (node.getParent() instanceof Cardinality) {
					displayNode.setCard((Cardinality)node.getParent());
				}
			} else if (node instanceof LocalElementDef) {
				displayNode = new ElementDN();
				if (node.getParent() instanceof Cardinality) {
					displayNode.setCard((Cardinality)(node.getParent()));
				}
			} else if (node instanceof GroupParenthesized) {
				traverse(parentDisplay, node);
				traverseChild = false;
			} else if (node instanceof GroupChoice) {
				displayNode = new GroupDN();
			} else if (node instanceof GroupBoth) {
				displayNode = new GroupDN();
			} else if (node instanceof AttributesBoth) {
				displayNode = new GroupDN();
			} else if (node instanceof ElementRef) {
				GlobalElementDef def = ((ElementRef) node).getGlobalElementDef();
				DisplayNode elementDisplay = new ElementDN();
				elementDisplay.setName(node.getValue());
				elementDisplay.setValue(node.getValue());
				parentDisplay.addChild(elementDisplay);
				elementDisplay.setParent(parentDisplay);
				
				if (node.getParent() instanceof Cardinality) {
					elementDisplay.setCard((Cardinality)(node.getParent()));
				}
				
				// add returns false when def is already on the expansion path. So with A referring
				// to B and B back to A, the inner A gets a node but is not expanded. Removing def
				// afterwards lets a sibling reference expand it again.
				if (def != null && m_expanding.add(def)) { 
					traverse(elementDisplay, def);
					m_expanding.remove(def);
				}
				// The element node is already attached
				traverseChild = false;
			} else if (node instanceof SimpleTypeRef) {
				// Record the simple type on the parent display node
				if (node.getParent() instanceof Cardinality) {
					String card = "";
					// The symbol is appended to the type name unless it equals Cardinality.ONE, so
					// type t under symbol s gives "ts"; group and root nodes ignore this call.
					if (!node.getParent().getValue().equals(Cardinality.ONE) ) {
						card = node.getParent().getValue();
					}
					parentDisplay.setSimpleType(new StringBuffer(node.getValue() + card));
					
				}
				traverseChild = false;
			} else if (node instanceof GroupRef) {
				GlobalGroupDef groupDef = ((GroupRef)node).getGlobalGroupDef();
				// Traverse and add instructions in the parent node
				if (groupDef != null) {
					traverse(parentDisplay, groupDef);
				}
				traverseChild = false;
			} else if (node instanceof GroupNone) {
				// Skip
				traverseChild = false;
			} else {
				System.out.println("NOT DEFINED INSTANCE");
				System.out.println(node.getClass().getName());
				traverseChild = false;
			}
			
			if (displayNode != null) {
				displayNode.setName(node.getValue());
				// The value is set as well as the name because dump prints text only for nodes
				// whose value is non-blank.
				displayNode.setValue(node.getValue());
				parentDisplay.addChild(displayNode);
				displayNode.setParent(parentDisplay);
			} else {
				displayNode = parentDisplay;
			}
			if (traverseChild) {
				traverse(displayNode, node);
			}
		}
	}
	
	/*
	 * This object is the root. Do not display
	 */
	public String toString() {
		return this.getClass().getName();
	}

}
