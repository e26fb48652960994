/*
 * Gives a text node engine state: an emission byte, a step level, a nest depth, and a flags byte
 * interpreted by Context's static helpers. StateNodeManager reuses pooled instances and calls
 * clear on them, so clear resets the inherited text and the added fields. duplicate copies the
 * text buffer contents and the state into a fresh node.
 */
package com.pelrivan.xqsys.fe.rsc;

import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.xml.xdm.XDMNode;
import com.pelrivan.sys.xml.xdm.XDMTextNode;
import com.pelrivan.sys.xml.xdm.XDMValue;

public class STextNode extends XDMTextNode implements StateNode
{
	//
	//  New Attributes.
	//
	private byte   m_emission   =  0;
	/**
	 * The step level and nest depth are -1 until set, the same values clear writes back.
	 */
	private int    m_iStepLevel = -1;
	private int    m_iNestDepth = -1;

	/**
	 * Four boolean flags share this byte, and only the Context helpers interpret its bits.
	 */
	private byte   m_Flags      =  0;

	public STextNode()
	{
		m_nodeType = XDMNode.STATE_TEXT_NODE;
	}

	public void clear()
	{
		// Reused pooled nodes depend on this reset. Any added field skipped here would keep its
		// value from the node's last use.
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
		// The helper returns a changed copy of the primitive flags byte, which is stored back into
		// the field.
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

		// The text is quoted, then the state is appended. A cleared node ends with EA:0 SL:-1
		// ND:-1 Flags:0.
		buf = new StringBuffer();
		buf .append(XDMNode.getNodeName(m_nodeType));
		buf .append(" : '");
		buf .append(m_buf.toString());
		buf .append("'  EA:");
		buf .append(m_emission);
		buf .append(" SL:");
		buf .append(m_iStepLevel);
		buf .append(" ND:");
		buf .append(m_iNestDepth);
		buf .append(" Flags:");
		buf .append(m_Flags);

		return buf.toString();
	}

	//
	//  Deep Data Object Duplication.
	//
	public Object duplicate()
	{
		// The node type comes from the constructor, since copyToOther does not set it.
		STextNode  t = new STextNode();
		copyToOther(t);

		return t;
	}

	public void copyToOther(XDMValue t)
	{
		// Only an STextNode target passes this check before the cast.
		if ( !(t instanceof STextNode) )
		{
			FailUtil.assertFailure("STextNode.copyToOther:  Type ID's do not match.");
		}

		STextNode  tT = (STextNode) t;

		// The text is written into the target's own buffer, so the two nodes do not share a
		// buffer.
		m_buf.copyToOther(tT.m_buf);

		//
		//  Assign the state values.
		//
		tT.m_emission   = this.m_emission;
		tT.m_iStepLevel = this.m_iStepLevel;
		tT.m_iNestDepth = this.m_iNestDepth;
		tT.m_Flags      = this.m_Flags;
	}
}
