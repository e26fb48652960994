package com.pelrivan.sys.xml.xdm;

import com.pelrivan.sys.util.FailUtil;

import java.util.Vector;

//
//		NodeMgr (NormalNodeManager)
//
// A NormalNodeManager stores references to pre-allocated Node objects.
// When a Node is requested, a reference to a clear() Node is returned,
// directly off of an index into the list.
// 
// WARNING:
//
// Once can assume that a Node is not used anymore,
// either by the fact that either:  Save() was called, or that a new Document Node
// was requested (in which case all prior nodes are no longer valid).  Also,
// if requested Node counts are exceeded, new nodes will be allocated.
//	
// There is uninitialized daya in each of these classes, so safety checks (!!!)
// need to be added to verify this.  Also, the array safety checks should be verified.
// Possibly an inner class?
//
public class NormalNodeManager implements NodeManager
{

		// ===========
		//
		//		NormalNodeManager
		//
		// ===========

		//
		//	Pre-alloc the Document and other Node counts
		//
		private final static int DOCUMENT_COUNT = 25;
		private final static int ELEMENT_COUNT = 250;
		private final static int ATTRIBUTE_COUNT = 100;
		private final static int TEXT_COUNT = 750;
		private final static int COMMENT_COUNT = 20;	
		private final static int PROCINST_COUNT = 10;

		//	
		//	Vectors : used to contain the various Node classes
		//
		private Vector m_vDocumentNodes = null;
		private Vector m_vElementNodes = null;
		private Vector m_vAttributeNodes = null;
		private Vector m_vTextNodes = null;
		private Vector m_vCommentNodes = null;
		/**
		 * Stays null until the first getProcInstNode call.
		 */
		private Vector m_vProcInstNodes = null;
		
		//
		// Current indicies into the Vectors for the available Node 
		// classes.
		//
		private int m_currDocumentNode = 0;
		/**
		 * Each cursor counts the nodes handed out since the last reset. After any get, it is below
		 * its Vector's size.
		 */
		private int m_currElementNode = 0;
		private int m_currAttributeNode = 0;
		private int m_currTextNode = 0;
		private int m_currCommentNode = 0;
		private int m_currProcInstNode = 0;

		//
		//		NodeMgr
		//
		public NormalNodeManager()
		{
			// Each Vector is pre-sized to its batch count, so the initial fill does not regrow it.
			m_vDocumentNodes = new Vector(DOCUMENT_COUNT);
			addDocumentNodes(DOCUMENT_COUNT);
			
			m_vElementNodes = new Vector(ELEMENT_COUNT);
			addElementNodes(ELEMENT_COUNT);
			
			m_vAttributeNodes = new Vector(ATTRIBUTE_COUNT);
			addAttributeNodes(ATTRIBUTE_COUNT);
			
			m_vTextNodes = new Vector(TEXT_COUNT);
			addTextNodes(TEXT_COUNT);
			
			m_vCommentNodes = new Vector(COMMENT_COUNT);
			addCommentNodes(COMMENT_COUNT);
			
			//
			// Note that procinst nodes aren't allocated here.
			//
		}

		//
		//		dumpCounts
		//
		public void dumpCounts()
		{	System.out.println("NodeMgr.dumpCounts():  " + this.toString());	
			// Prints the cursors, meaning nodes handed out since reset, not pool sizes.
			System.out.println("  Doc: " + m_currDocumentNode
								+ "\tElem: " + m_currElementNode
								+ "\tAttr: " + m_currAttributeNode);
			System.out.println("  Txt: " + m_currTextNode
								+ "\tComm: " + m_currCommentNode
								+ "\t  PI: " + m_currProcInstNode);

		}		
		
		//
		//		reset
		//
		public void reset()
		{
			// Nodes are not cleared or released here. Rewinding makes every pooled node eligible
			// again, so callers must drop their references to earlier nodes first. Pools never
			// shrink.
			m_currDocumentNode = 0;
			m_currElementNode = 0;
			m_currAttributeNode = 0;
			m_currTextNode = 0;
			m_currCommentNode = 0;
			m_currProcInstNode = 0;
		}

		//
		//		getDocumentNode
		//
		public XDMDocumentNode getDocumentNode()
		{
			// Taking a document node does not rewind the other pools; only reset() does.
			XDMDocumentNode theNode = getAvailableDocumentNode();

			// This cannot fail under the growth rule below, because the cursor is always a valid
			// index when a get starts.
			FailUtil.assertCondition(theNode != null, "getDocumentNode(): null node");
			
			return theNode;
		}

		//
		//		getElementNode
		//
		public XDMElementNode getElementNode()
		{
			XDMElementNode theNode = getAvailableElementNode();

			FailUtil.assertCondition(theNode != null, "getElementNode(): null node");
			
			return theNode;
		}

		//
		//		getAttributeNode
		//
		public XDMAttributeNode getAttributeNode()
		{
			XDMAttributeNode theNode = getAvailableAttributeNode();

			FailUtil.assertCondition(theNode != null, "getAttributeNode(): null node");
			
			return theNode;
		}

		//
		//		getTextNode
		//
		public XDMTextNode getTextNode()
		{
				XDMTextNode theNode = getAvailableTextNode();

				FailUtil.assertCondition(theNode != null, "getTextNode(): null node");
				
				return theNode;
		}

		//
		//		getCommentNode
		//
		public XDMCommentNode getCommentNode()
		{
				XDMCommentNode theNode = getAvailableCommentNode();

				FailUtil.assertCondition(theNode != null, "getCommentNode(): null node");
				
				return theNode;
		}

		//
		//		getProcInstNode
		//
		public XDMProcessInstNode getProcInstNode()
		{
				XDMProcessInstNode theNode = getAvailableProcInstNode();

				FailUtil.assertCondition(theNode != null, "getprocInstNode(): null node");
				
				return theNode;
		}

		

		
		// ===========
		//		Private Methods
		// ===========

		//
		//	addDOCUMENTNode
		//
		private void addDocumentNodes(int n)
		{
			// Appends n fresh nodes; existing pooled nodes keep their positions.
			for (int i = 0; i < n; i++)
			{
				NDocumentNode theNode = new NDocumentNode();
				m_vDocumentNodes.addElement(theNode);
			}
		}

		//
		//	addELEMENTNode
		//
		private void addElementNodes(int n)
		{
			for (int i = 0; i < n; i++)
			{
				NElementNode theNode = new NElementNode();
				m_vElementNodes.addElement(theNode);
			}
		}

		//
		//	addATTRIBUTENode
		//
		private void addAttributeNodes(int n)
		{
			for (int i = 0; i < n; i++)
			{
				NAttributeNode theNode = new NAttributeNode();
				m_vAttributeNodes.addElement(theNode);
			}
		}

		//
		//	addTEXTNode
		//
		private void addTextNodes(int n)
		{
			for (int i = 0; i < n; i++)
			{
				NTextNode theNode = new NTextNode();
				m_vTextNodes.addElement(theNode);
			}
		}

		//
		//	addCOMMENTNode
		//
		private void addCommentNodes(int n)
		{
			for (int i = 0; i < n; i++)
			{
				NCommentNode theNode = new NCommentNode();
				m_vCommentNodes.addElement(theNode);
			}
		}

		//
		//	addPROCINSTNode
		//
		private void addProcInstNodes(int n)
		{
			for (int i = 0; i < n; i++)
			{
				NProcessInstNode theNode = new NProcessInstNode();
				m_vProcInstNodes.addElement(theNode);
			}
		}

		//
		//		getAvailableDocumentNode
		//
		private NDocumentNode getAvailableDocumentNode()
		{
			int index;
			
			NDocumentNode theNode = null;
			int vSize = m_vDocumentNodes.size();
			
			index = m_currDocumentNode;
			// The cursor is never negative and is below size here, so this branch always runs.
			if ((index >= 0) && (index < vSize))
			{
				theNode = (NDocumentNode) m_vDocumentNodes.elementAt(index);
				m_currDocumentNode++;
			}
			// The pool grows as soon as its last node is taken, so the next call finds one. With
			// 25 nodes, the 25th call takes index 24, the cursor reaches 25, and the pool grows to
			// 50.
			if (m_currDocumentNode >= vSize)
				addDocumentNodes(DOCUMENT_COUNT);
			
			// The node is cleared on every handout, since it may carry data from before the last
			// reset.
			theNode.clear();	
			return theNode;

		}

		//
		//		getAvailableElementNode
		//
		private NElementNode getAvailableElementNode()
		{
				int index;
				
				NElementNode theNode = null;
				int vSize = m_vElementNodes.size();
				
				index = m_currElementNode;
				if ((index >= 0) && (index < vSize))
				{
					theNode = (NElementNode) m_vElementNodes.elementAt(index);
					m_currElementNode++;
				}
				// Same take-then-grow rule as document nodes; the pool grows by 250.
				if (m_currElementNode >= vSize)
					addElementNodes(ELEMENT_COUNT);

				theNode.clear();	
				return theNode;

		}

		//
		//		getAvailableAttributeNode()
		//
		private NAttributeNode getAvailableAttributeNode()
		{
				int index;
				
				NAttributeNode theNode = null;
				int vSize = m_vAttributeNodes.size();
				
				index = m_currAttributeNode;
				if ((index >= 0) && (index < vSize))
				{
					theNode = (NAttributeNode) m_vAttributeNodes.elementAt(index);
					m_currAttributeNode++;
				}
				// Same take-then-grow rule; the pool grows by 100.
				if (m_currAttributeNode >= vSize)
					addAttributeNodes(ATTRIBUTE_COUNT);

				theNode.clear();	
				return theNode;
		}

		//
		//		getAvailableTextNode
		//
		private NTextNode getAvailableTextNode()
		{
			int index;
				
			NTextNode theNode = null;
			int vSize = m_vTextNodes.size();
				
			index = m_currTextNode;
			if ((index >= 0) && (index < vSize))
			{
				theNode = (NTextNode) m_vTextNodes.elementAt(index);
				m_currTextNode++;
			}
			// Same take-then-grow rule; the pool grows by 750.
			if (m_currTextNode >= vSize)
				addTextNodes(TEXT_COUNT);

			theNode.clear();
			return theNode;
		}

		//
		//		getAvailableProcInstNode()
		//
		private NProcessInstNode getAvailableProcInstNode()
		{
			int index;
				
			NProcessInstNode theNode = null;
			// The pool is created on the first request, with 10 nodes.
			if (m_vProcInstNodes == null)
			{
				m_vProcInstNodes = new Vector(PROCINST_COUNT);
				addProcInstNodes(PROCINST_COUNT);
			}
			
			int vSize = m_vProcInstNodes.size();
				
			index = m_currProcInstNode;
			if ((index >= 0) && (index < vSize))
			{
				theNode = (NProcessInstNode) m_vProcInstNodes.elementAt(index);
				m_currProcInstNode++;
			}
			if (m_currProcInstNode >= vSize)
				addProcInstNodes(PROCINST_COUNT);

			theNode.clear();
			return theNode;

		}

		//
		//		getAvailableCommentNode
		//
		private NCommentNode getAvailableCommentNode()
		{
			int index;
				
			NCommentNode theNode = null;
			int vSize = m_vCommentNodes.size();
				
			index = m_currCommentNode;
			if ((index >= 0) && (index < vSize))
			{
				theNode = (NCommentNode) m_vCommentNodes.elementAt(index);
				m_currCommentNode++;
			}
			// The pool grows by TEXT_COUNT, which is 750 nodes per batch.
			if (m_currCommentNode >= vSize)
				addCommentNodes(TEXT_COUNT);

			theNode.clear();
			return theNode;
		}
	    
}
