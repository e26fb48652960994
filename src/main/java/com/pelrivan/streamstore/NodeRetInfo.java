package com.pelrivan.streamstore;

/**
 * NodeRetInfo holds a node and a keyset position returned when retrieving objects from a <code>BTree</code>.
 * <p>
 */


class NodeRetInfo {

	NodeRetInfo() {
		// The keyset index starts at 0; m_node stays null until a lookup fills it in.
		m_xKeySet = 0;
	}

	BTreeNode m_node;
	int m_xKeySet;
}
