/*
 * Gives a document node extra engine state: an emission byte, a step level, a nest depth, and a
 * flags byte whose four booleans are packed and read through Context's static helpers. Nodes come
 * from StateNodeManager's pools, which call clear before handing one out, so clear must return
 * every added field to its initial value. duplicate creates a fresh node and copyToOther fills it:
 * the DocumentInfo is rebuilt, the handler is shared, and the state values are copied.
 */
package com.pelrivan.xqsys.fe.rsc;

import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.xml.xdm.DocumentInfo;
import com.pelrivan.sys.xml.xdm.XDMDocumentNode;
import com.pelrivan.sys.xml.xdm.XDMNode;
import com.pelrivan.sys.xml.xdm.XDMValue;

public class SDocumentNode extends XDMDocumentNode implements StateNode
{
	//
	//  New Attributes.
	//
	private byte   m_emission   =  0;
	/**
	 * The step level and nest depth stay at -1 until set. clear writes these same values back, so
	 * the initializers and clear have to agree.
	 */
	private int    m_iStepLevel = -1;
	private int    m_iNestDepth = -1;

	/**
	 * Holds four boolean flags in one byte. Only the Context helpers interpret its bits.
	 */
	private byte   m_Flags      =  0;

	/**
	 * docInfo is left at the superclass default here. toString appends docInfo's URI and id, so a
	 * DocumentInfo has to be set before it is called.
	 */
	public SDocumentNode()
	{
		m_nodeType = XDMNode.STATE_DOCUMENT_NODE;
	}
	
	public SDocumentNode(DocumentInfo docInfo)
	{
		m_nodeType = XDMNode.STATE_DOCUMENT_NODE;
		m_docInfo  = docInfo;
	}
	
	public void clear()
	{
		// The inherited state is reset first, then the added state. Pooled nodes are reused after
		// clear, so any field left out here would carry values over from the node's previous use.
		super.clear();
		
		m_emission   =  0;
		m_iStepLevel = -1;
		m_iNestDepth = -1;
		m_Flags      =  0;
	}

	public void setEmissionAttr(byte emission)
	{
		m_emission = emission;
	}

	public byte getEmissionAttr()
	{
		return m_emission;
	}

	public void setStepLevel(int iStepLevel)
	{
		m_iStepLevel = iStepLevel;
	}

	public int getStepLevel()
	{
		return m_iStepLevel;
	}

	public void setNestDepth(int nestDepth)
	{
		m_iNestDepth = nestDepth;
	}

	public int getNestDepth()
	{
		return m_iNestDepth;
	}

	//
	//  StateNode Interface Methods for Flags Services.
	//
	public void setSubPathTruth(boolean enable)
	{
		// The flags byte is a primitive that the helper cannot change in place. It returns the
		// updated byte, and each setter stores that result back.
		m_Flags = Context.setSubPathTruth(m_Flags, enable);
	}

	public void setPredTruth(boolean enable)
	{
		m_Flags = Context.setPredTruth(m_Flags, enable);
	}

	public void setSubtreeCollected(boolean enable)
	{
		m_Flags = Context.setSubtreeCollected(m_Flags, enable);
	}

	public void setSubtreeEmitted(boolean enable)
	{
		m_Flags = Context.setSubtreeEmitted(m_Flags, enable);
	}

	public boolean getSubPathTruth()
	{
		return Context.getSubPathTruth(m_Flags);
	}

	public boolean getPredTruth()
	{
		return Context.getPredTruth(m_Flags);
	}

	public boolean getSubtreeCollected()
	{
		return Context.getSubtreeCollected(m_Flags);
	}

	public boolean getSubtreeEmitted()
	{
		return Context.getSubtreeEmitted(m_Flags);
	}

	public String toString()
	{
		StringBuffer  buf;

		// After clear, the tail of the string reads EA:0 SL:-1 ND:-1 Flags:0. Both bytes are
		// widened to int when appended, so they print as signed decimals.
		buf = new StringBuffer();
		buf.append(XDMNode.getNodeName(m_nodeType));
		buf.append(" : ");
		buf.append(m_docInfo.getDocURI().toString());
		buf.append(" : ");
		buf.append(m_docInfo.getDocId().toString());
		buf.append("'  EA:");
		buf.append(m_emission);
		buf.append(" SL:");
		buf.append(m_iStepLevel);
		buf.append(" ND:");
		buf.append(m_iNestDepth);
		buf.append(" Flags:");
		buf.append(m_Flags);

		return buf.toString();
	}

	//
	//  Deep Data Object Duplication.
	//
	public Object duplicate()
	{
		// The constructor sets the node type, which copyToOther never assigns.
		SDocumentNode  d = new SDocumentNode();
		copyToOther(d);

		return d;
	}

	public void copyToOther(XDMValue d)
	{
		// The cast below depends on this check, and the target must be an SDocumentNode.
		if ( !(d instanceof SDocumentNode) )
		{
			FailUtil.assertFailure("SDocumentNode.copyToOther:  Type ID's do not match.");
		}

		SDocumentNode   tD = (SDocumentNode) d;

		// 
		// Document info has to be duplicated.
		//         
		tD.setDocInfo(new DocumentInfo(this.m_docInfo));
		// The handler is shared by reference, while the DocumentInfo above is a new object, so
		// changing the copy's info leaves this node's info untouched.
		tD.m_docHandler = this.m_docHandler;

		//
		//  Assign the state values.
		//
		tD.m_emission   = this.m_emission;
		tD.m_iStepLevel = this.m_iStepLevel;
		tD.m_iNestDepth = this.m_iNestDepth;
		tD.m_Flags      = this.m_Flags;
	}
}
