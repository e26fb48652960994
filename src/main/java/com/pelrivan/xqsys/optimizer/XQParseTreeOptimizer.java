/*
 * Walks a parse tree depth first without changing it and, when DEBUG is set, prints the tree with
 * dumpTree.
 */
package com.pelrivan.xqsys.optimizer;

import com.pelrivan.sys.util.CompileException;
import com.pelrivan.xqsys.fe.codebuilder.CodeBuilder;
import com.pelrivan.xqsys.parser.XQNode;
import com.pelrivan.xqsys.xqep.XQExpr;

public class XQParseTreeOptimizer {
	public void optimize(XQNode rootNode) throws CompileException {
		XQExpr rootExpr =null;
		optimizeXPathExprs(rootNode);
	
		if( DEBUG ) {
			dumpTree(rootNode, "");
		}
	}



	/**
	 * Recurses into every child in order and returns the last child's result. No node ID has its
	 * own case, so the result is always null.
	 */
	private	XQExpr optimizeXPathExprs(XQNode n) throws CompileException {

		if( n == null)
			return null;
		
		XQExpr	result = null;
		
		int nc = n.jjtGetNumChildren();
		for (int i=0; i<nc; i++) {
			XQNode child = (XQNode) n.jjtGetChild(i);
	
			result  = optimizeXPathExprs(child);
			
			switch( child.getID() ) {
				default:
					break;
			}
		}
		return result;
	}


	// Utility methods
	public void dumpTree(XQNode startNode, String indent) {
		if(startNode == null) {
			return;
		}
		int nc = startNode.jjtGetNumChildren();
		for(int i=0; i<nc; i++ ) {
			XQNode node = (XQNode) startNode.jjtGetChild(i);
			// A null child ends the listing at this level and skips any later siblings.
			if( node == null ) {
				return;
			}
			// IDs above MAX_NODEID print from m_nms. ST_OPTXPATHEXPR is 1002, so 1002-1000-1 picks
			// index 1.
			if( node.getID() > MAX_NODEID ) {
				System.out.println(indent+m_nms[node.getID()-MAX_NODEID-1] );
			}
			else {
				System.out.println(indent+node.toString());
				String value = node.getValue();
				if( value != null )
					System.out.println(indent + "  ::Value:" + value);
			}
			// Children print two spaces deeper than their parent.
			dumpTree( node, "  " + indent);
		}
	}
	
	// Fields
	private static final int MAX_NODEID = 1000;
	public static final int ST_FEXPATHEXPR = MAX_NODEID + 1;
	public static final int ST_OPTXPATHEXPR = MAX_NODEID + 2;
	public static final String[] m_nms = {  "ST_FEXPATHEXPR", "ST_OPTXPATHEXPR"};
	
	private XQNode			m_rootPTNode;
	CodeBuilder		m_cbFE;
	private boolean			DEBUG=false;

}
