package com.pelrivan.qa.testutil.parser;

import java.util.Vector;

/**
 * Node of a parsed test script, built by TestUtilParser: the script, a statement, or a value (a
 * keyword, an argument, a comment's text). The ids are listed in TestUtilParser.jj.
 */
public class TSNode {

	private int m_id;
	private String m_value;
	private Vector<TSNode> m_vecChildren = new Vector<TSNode>();

	TSNode(int id, String value) {
		m_id = id;
		m_value = value;
	}

	void addChild(TSNode child) {
		m_vecChildren.addElement(child);
	}

	public int getID() {
		return m_id;
	}

	public int getNumChildren() {
		return m_vecChildren.size();
	}

	public TSNode getChild(int i) {
		return m_vecChildren.elementAt(i);
	}

	public TSNode firstChild() {
		return getChild(0);
	}

	/**
	 * The text of a value node; null for the script and statement nodes.
	 */
	public String getValue() {
		return m_value;
	}
}
