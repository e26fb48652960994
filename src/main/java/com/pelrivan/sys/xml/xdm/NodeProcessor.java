/*
 * Callback pair for node visits: processStart receives the node together with a caller-chosen
 * environment, while processEnd receives only the node.
 */
package com.pelrivan.sys.xml.xdm;

public interface NodeProcessor {
	boolean processStart(XDMNode n, Object env);
	boolean processEnd(XDMNode n);
}
