package com.pelrivan.streamstore;

import java.io.IOException;

class PathInfo {
	private PathInfo() {
	}

	PathInfo(BTreeCursor crsBTree) {
		m_crsBTree = crsBTree;
	}

	/**
	 * gets the valid node at the current cache position.
	 * @param btv the view used to look up the node.
	 * @return reference to the valid node, or null if the path is invalid.
	 */
	BTreeNode getValidNode(BTreeView btv)
	{
		// The node is found by cache slot, stream id and version, and callers here treat null as
		// an invalid path. A hit moves m_cachePos to the node's current slot.
		BTreeNode nptr = m_crsBTree.m_btreeView.getImpl().m_cache.getNodeAt(btv,
			m_cachePos, m_sid, m_nodeVersion);

		if (nptr != null) {
			m_cachePos = nptr.m_lastCachePos;
		}

		return nptr;
	}

	BTreeNode getRightChildNode(BTreeView btv, BTreeNode node)
		throws IOException
	{
		// Callers that already hold the node pass it in and skip the cache lookup. With null, an
		// invalid path yields null.
		if (node == null) {
			node = getValidNode(btv);
			if (node == null) return null;
		}

		// A node with n keysets has children 0..n, so at m_xPos == n there is no child m_xPos+1.
		if (m_xPos == node.getKeySetCount()) return null;

		return m_crsBTree.m_btreeView.getImpl().m_cache.getNode(node.getChildSID(m_xPos+1));
	}

	BTreeNode getLeftChildNode(BTreeView btv, BTreeNode node)
		throws IOException
	{
		if (node == null) {
			node = getValidNode(btv);
			if (node == null) return null;
		}

		// At position 0 there is no child m_xPos-1.
		if (m_xPos == 0) return null;

		return m_crsBTree.m_btreeView.getImpl().m_cache.getNode(node.getChildSID(m_xPos-1));
	}

	BTreeNode getCurrentChildNode(BTreeView btv, BTreeNode node)
		throws IOException
	{
		if (node == null) {
			node = getValidNode(btv);
			if (node == null) return null;
		}

		return m_crsBTree.m_btreeView.getImpl().m_cache.getNode(node.getChildSID(m_xPos));
	}

	KeySet getCurrentKeySet(BTreeView btv) {
		BTreeNode n = null;

		n = getValidNode(btv);
		if (n == null) return null;

		return n.getKeySet(m_xPos);
	}

	/**
	 * node version number.
	 */
	long m_nodeVersion;
	/**
	 * position in the cache.
	 */
	int m_cachePos;
	/**
	 * position in the node.
	 */
	int m_xPos;

	StreamId m_sid;

	BTreeCursor m_crsBTree;
}
