package com.pelrivan.xqsys.parser;

/**
 * A node of the parse tree; XQNode is the implementation.
 */
public interface Node
{
	public void jjtOpen();

	public void jjtClose();

	public void jjtSetParent(Node n);

	public Node jjtGetParent();

	public void jjtAddChild(Node n, int i);

	public Node jjtGetChild(int i);

	public int jjtGetNumChildren();
}
