/*
 * Holds the path to the current B-tree position as PathInfo entries, with the last element as the
 * top; the path counts as valid only while the stack is non-empty. The current node and keyset are
 * both read through the top entry, which looks its node up again in the cache.
 */
package com.pelrivan.streamstore;

import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.Key;

import java.util.Vector;

class PathInfoStack extends Vector {

	public PathInfoStack() {
		super(5,5);
	}

	void invalidate() {
		removeAllElements();
	}

	boolean getValidState() {
		return (size() > 0);
	}

	/**
	 * cut off the bottom of the stack.
	 * @param newStackSize the new stack size.
	 */
	void stripPathInfo(int newStackSize) {
		// Keeps newStackSize+1 entries: for example, 2 keeps indices 0 to 2.
		setSize(newStackSize+1);
	}

	KeySet getCurrentKeySet(BTreeView btv) {
		PathInfo pi;

		// An empty (invalidated) stack yields null instead of throwing.
		if (size() == 0) return null;
		pi = (PathInfo)elementAt(size()-1);
		return pi.getCurrentKeySet(btv);
	}

	BTreeNode getCurrentNode(BTreeView btv) {
		PathInfo pi;

		if (size() == 0) return null;
		pi = (PathInfo)elementAt(size()-1);

		return pi.getValidNode(btv);
	}

	void validateRoot(BTreeView btv, byte mode) {
		FailUtil.internalAssert(false);
	}

	void validateStackBelowRoot(BTreeView btv, byte mode) {
		FailUtil.internalAssert(false);
	}

	BTreeNode getCurBottomChildNode(BTreeView btv, byte mode) {
		FailUtil.internalAssert(false);

		return null;
	}

	BTreeNode getBottomNode() {
		FailUtil.internalAssert(false);
		return null;
	}

	boolean bottomKeyEqual(Key key)
	{
		FailUtil.internalAssert(false);
		return true;
	}
}
