/*
 * Holds one node of result data: its string, a Vector of children, its SAX attributes, and
 * m_nextNode linking it to a following node.
 */
package com.pelrivan.xqsys.fe.filtereng;

import java.util.Vector;

import org.xml.sax.AttributeList;

public class RSTreeNode {

	String m_strData;
	Vector m_vecChildren;
	AttributeList m_attrs;
	RSTreeNode m_nextNode;

	RSTreeNode(String strData, Vector vecChildren, AttributeList attrs, RSTreeNode nextNode)
	{
		m_strData = strData;
		m_vecChildren = vecChildren;
		m_attrs = attrs;
		m_nextNode = nextNode;
	}
}
