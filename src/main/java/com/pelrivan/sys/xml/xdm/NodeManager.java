/*
 * Supplies node instances of each XDM kind through one interface, so a tree builder can obtain
 * document, element, attribute, text, comment and processing-instruction nodes without naming
 * concrete classes, and can call reset between uses.
 */
package com.pelrivan.sys.xml.xdm;

public interface NodeManager
{

		//
		//		reset
		//
		public void reset();

		//
		//		getDocumentNode
		//
		public XDMDocumentNode getDocumentNode();

		//
		//		getElementNode
		//
		public XDMElementNode getElementNode();

		//
		//		getAttributeNode
		//
		public XDMAttributeNode getAttributeNode();

		//
		//		getTextNode
		//
		public XDMTextNode getTextNode();

		//
		//		getCommentNode
		//
		public XDMCommentNode getCommentNode();

		//
		//		getProcInstNode
		//
		public XDMProcessInstNode getProcInstNode();

}
