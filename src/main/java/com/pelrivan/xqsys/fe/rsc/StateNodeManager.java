package com.pelrivan.xqsys.fe.rsc;

import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.xml.xdm.NodeManager;
import com.pelrivan.sys.xml.xdm.XDMAttributeNode;
import com.pelrivan.sys.xml.xdm.XDMCommentNode;
import com.pelrivan.sys.xml.xdm.XDMDocumentNode;
import com.pelrivan.sys.xml.xdm.XDMElementNode;
import com.pelrivan.sys.xml.xdm.XDMProcessInstNode;
import com.pelrivan.sys.xml.xdm.XDMTextNode;

import java.util.Vector;

/**
 *  Application specific implementation of a NodeManager which provides
 *  for the resource allocation and configuration management of the memory
 *  structures used to manage nodes.
 */
public class StateNodeManager implements NodeManager
{
	//
	//  Defaults for setting the watermarks on the resource pools for the
	//  various types of nodes.
	//
	private static final int DOCUMENT_COUNT   =  25;
	/**
	 * These counts are the starting pool sizes. The getAvailable methods also use them as the
	 * amount a pool grows once its index reaches the end.
	 */
	private static final int ELEMENT_COUNT    = 250;
	private static final int ATTRIBUTE_COUNT  = 100;
	private static final int TEXT_COUNT       = 750;
	private static final int COMMENT_COUNT    =  20;
	private static final int PROCINST_COUNT   =  10;

	//
	//  Have pseudo pool implementations for each type of node this manager
	//  provides.  
	//
	private Vector m_vDocumentNodes     = null;
	/**
	 * The processing-instruction pool stays null after construction. It is only created by the
	 * first getProcInstNode call.
	 */
	private Vector m_vElementNodes      = null;
	private Vector m_vAttributeNodes    = null;
	private Vector m_vTextNodes         = null;
	private Vector m_vCommentNodes      = null;
	private Vector m_vProcInstNodes     = null;

	/**
	 * Each index is the next node to hand out. Every node below it stays in use until reset().
	 */
	private int    m_currDocumentNode   = 0;
	private int    m_currElementNode    = 0;
	private int    m_currAttributeNode  = 0;
	private int    m_currTextNode       = 0;
	private int    m_currCommentNode    = 0;
	private int    m_currProcInstNode   = 0;

	/**
	 *  Constructor populates the various pools with default allocations
	 *  of pre-constructed nodes.
	 */
	public StateNodeManager()
	{
		// Every pool except the processing-instruction pool is filled here, so the first requests
		// allocate nothing.
		m_vDocumentNodes   = new Vector(DOCUMENT_COUNT);
		addDocumentNodes(DOCUMENT_COUNT);

		m_vElementNodes    = new Vector(ELEMENT_COUNT);
		addElementNodes(ELEMENT_COUNT);

		m_vAttributeNodes  = new Vector(ATTRIBUTE_COUNT);
		addAttributeNodes(ATTRIBUTE_COUNT);

		m_vTextNodes       = new Vector(TEXT_COUNT);
		addTextNodes(TEXT_COUNT);

		m_vCommentNodes    = new Vector(COMMENT_COUNT);
		addCommentNodes(COMMENT_COUNT);
	}

	/**
	 *  Reset the node manager so that the nodes in the pools are
	 *  handed out again from the start.
	 */
	public void reset()
	{
		// The indexes return to 0 but the pools keep their size. Nodes handed out earlier will be
		// cleared and handed out again, so callers must not hold them across a reset.
		m_currDocumentNode   = 0;
		m_currElementNode    = 0;
		m_currAttributeNode  = 0;
		m_currTextNode       = 0;
		m_currCommentNode    = 0;
		m_currProcInstNode   = 0;
	}

	/**
	 *  Provide external access to a document node.
	 * 
	 *  @return A reference to a document node.
	 */
	public  XDMDocumentNode  getDocumentNode()
	{
		SDocumentNode  node = getAvailableDocumentNode();
		FailUtil.assertCondition( node != null, "getDocumentNode(): null node");
		return node;
	}

	/**
	 *  Provide external access to an element node.
	 * 
	 *  @return A reference to an element node.
	 */
	public  XDMElementNode  getElementNode()
	{
		SElementNode  node = getAvailableElementNode();
		FailUtil.assertCondition( node != null, "getElementNode(): null node");
		return node;
	}

	/**
	 *  Provide external access to an attribute node.
	 * 
	 *  @return A reference to an attribute node.
	 */
	public  XDMAttributeNode  getAttributeNode()
	{
		SAttributeNode  node = getAvailableAttributeNode();
		FailUtil.assertCondition( node != null, "getAttributeNode(): null node");
		return node;
	}

	/**
	 *  Provide external access to a text node.
	 * 
	 *  @return A reference to a text node.
	 */
	public  XDMTextNode  getTextNode()
	{
		STextNode  node = getAvailableTextNode();
		FailUtil.assertCondition( node != null, "getTextNode(): null node");

		node.clear();
		return node;
	}

	/**
	 *  Provide external access to a comment node.
	 * 
	 *  @return A reference to a comment node.
	 */
	public  XDMCommentNode  getCommentNode()
	{
		SCommentNode  node = getAvailableCommentNode();
		FailUtil.assertCondition( node != null, "getCommentNode(): null node");
		return node;
	}

	/**
	 *  Provide external access to a processing instruction node.
	 * 
	 *  @return A reference to a processing instruction node.
	 */
	public  XDMProcessInstNode  getProcInstNode()
	{
		SProcessInstNode  node = getAvailableProcInstNode();
		FailUtil.assertCondition( node != null, "getprocInstNode(): null node");
		return node;
	}

	//
	//  Grow and initialize various node pools.
	//
	private void addDocumentNodes(int count)
	{
		// Pools only ever grow here; no node is removed. Memory stays at the highest use reached
		// between resets.
		for ( int i = 0; i < count; i++ )
		{
			SDocumentNode  node = new SDocumentNode();
			m_vDocumentNodes.addElement(node);
		}
	}

	private void addElementNodes(int count)
	{
		for ( int i = 0; i < count; i++ )
		{
			SElementNode  node = new SElementNode();
			m_vElementNodes.addElement(node);
		}
	}

	private void addAttributeNodes(int count)
	{
		for ( int i = 0; i < count; i++ )
		{
			SAttributeNode  node = new SAttributeNode();
			m_vAttributeNodes.addElement(node);
		}
	}

	private void addTextNodes(int count)
	{
		for ( int i = 0; i < count; i++ )
		{
			STextNode  node = new STextNode();
			m_vTextNodes.addElement(node);
		}
	}

	private void addCommentNodes(int count)
	{
		for ( int i = 0; i < count; i++ )
		{
			SCommentNode  node = new SCommentNode();
			m_vCommentNodes.addElement(node);
		}
	}

	private void addProcInstNodes(int count)
	{
		for ( int i = 0; i < count; i++ )
		{
			SProcessInstNode  node = new SProcessInstNode();
			m_vProcInstNodes.addElement(node);
		}
	}

	//
	//  Resource pool management methods.
	//
	private SDocumentNode getAvailableDocumentNode()
	{
		SDocumentNode  node   = null;
		int            bounds = m_vDocumentNodes.size();

		// The index is never negative here, and growth below keeps it under the size, so this
		// branch always supplies a node.
		if ( (0 <= m_currDocumentNode) && (m_currDocumentNode < bounds) )
		{
			node = (SDocumentNode) m_vDocumentNodes.elementAt(m_currDocumentNode);
			m_currDocumentNode++;
		}

		// The pool grows as soon as the index reaches its size, which keeps the next request in
		// bounds. With 25 document nodes, the 25th request takes index 24, the index becomes 25,
		// and the pool grows to 50.
		if ( m_currDocumentNode >= bounds )
			addDocumentNodes(DOCUMENT_COUNT);

		//
		//  Clear the node to a known state.
		//
		node.clear();

		return node;
	}

	private SElementNode getAvailableElementNode()
	{
		SElementNode  node   = null;
		int           bounds = m_vElementNodes.size();
		
		if ( (0 <= m_currElementNode) && (m_currElementNode < bounds) )
		{
			node = (SElementNode) m_vElementNodes.elementAt(m_currElementNode);
			m_currElementNode++;
		}

		if ( m_currElementNode >= bounds )
			addElementNodes(ELEMENT_COUNT);
			
		//
		//  Clear the node to a known state.
		//
		node.clear();
		
		return node;
	}

	private SAttributeNode getAvailableAttributeNode()
	{
		SAttributeNode  node   = null;
		int             bounds = m_vAttributeNodes.size();
		
		if ( (0 <= m_currAttributeNode) && (m_currAttributeNode < bounds) )
		{
			node = (SAttributeNode) m_vAttributeNodes.elementAt(m_currAttributeNode);
			m_currAttributeNode++;
		}

		if ( m_currAttributeNode >= bounds )
			addAttributeNodes(ATTRIBUTE_COUNT);
			
		//
		//  Clear the node to a known state.
		//
		node.clear();
		
		return node;
	}

	private STextNode getAvailableTextNode()
	{
		STextNode  node   = null;
		int        bounds = m_vTextNodes.size();
		
		if ( (0 <= m_currTextNode) && (m_currTextNode < bounds) )
		{
			node = (STextNode) m_vTextNodes.elementAt(m_currTextNode);
			m_currTextNode++;
		}

		if ( m_currTextNode >= bounds )
			addTextNodes(TEXT_COUNT);
			
		//
		//  Clear the node to a known state.
		//
		node.clear();
		
		return node;
	}

	private SProcessInstNode getAvailableProcInstNode()
	{
		SProcessInstNode  node = null;

		// The processing-instruction pool is created on first use, with PROCINST_COUNT nodes.
		if ( m_vProcInstNodes == null )
		{
			m_vProcInstNodes = new Vector(PROCINST_COUNT);
			addProcInstNodes(PROCINST_COUNT);
		}

		int  bounds = m_vProcInstNodes.size();
		
		if ( (0 <= m_currProcInstNode) && (m_currProcInstNode < bounds) )
		{
			node = (SProcessInstNode) m_vProcInstNodes.elementAt(m_currProcInstNode);
			m_currProcInstNode++;
		}

		if ( m_currProcInstNode >= bounds )
			addProcInstNodes(PROCINST_COUNT);
			
		//
		//  Clear the node to a known state.
		//
		node.clear();
		
		return node;
	}

	private SCommentNode getAvailableCommentNode()
	{
		SCommentNode  node   = null;
		int           bounds = m_vCommentNodes.size();
		
		if ( (0 <= m_currCommentNode) && (m_currCommentNode < bounds) )
		{
			node = (SCommentNode) m_vCommentNodes.elementAt(m_currCommentNode);
			m_currCommentNode++;
		}

		if ( m_currCommentNode >= bounds )
			addCommentNodes(TEXT_COUNT);
			
		//
		//  Clear the node to a known state.
		//
		node.clear();
		
		return node;
	}
}
