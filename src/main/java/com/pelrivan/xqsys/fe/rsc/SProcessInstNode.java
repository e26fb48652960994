/*
 * Gives a processing instruction node engine state: an emission byte, a step level, a nest depth,
 * and a flags byte packed and read by Context's static helpers. StateNodeManager creates its pool
 * of these lazily and calls clear before reusing one, so clear restores every added field.
 * duplicate builds a new node and copyToOther writes the target text, the data and the state
 * values into it. toString prints target, data and state on one line.
 */
package com.pelrivan.xqsys.fe.rsc;

import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.xml.xdm.XDMNode;
import com.pelrivan.sys.xml.xdm.XDMProcessInstNode;
import com.pelrivan.sys.xml.xdm.XDMValue;

/**
 *  Internal representation of an XDOM Processing Instruction Node.
 */
public class SProcessInstNode extends XDMProcessInstNode implements StateNode
{
	//
	//  New Attributes.
	//
	private byte   m_emission   =  0;
	/**
	 * The step level and nest depth start at -1, and clear resets them to -1.
	 */
	private int    m_iStepLevel = -1;
	private int    m_iNestDepth = -1;

	/**
	 * Holds four boolean flags in one byte, whose bits are read and written only through the
	 * Context helpers.
	 */
	private byte   m_Flags      =  0;

	/**
	 *  SProcessInstNode default constructor.
	 */
	public SProcessInstNode()
	{
		m_nodeType = XDMNode.STATE_PROCINST_NODE;
	}

	/**
	 *  Clear the Processing Instruction node to it's default state.
	 */
	public void clear()
	{
		// The superclass fields are reset first, then the added state. Without this reset a reused
		// pooled node would keep its earlier emission, levels and flags.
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
		// The helper cannot modify a primitive byte in place, so it returns the updated byte and
		// the setter stores it.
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

		// For a cleared node, the string ends with EA:0 SL:-1 ND:-1 Flags:0, and the bytes print
		// as signed decimals.
		buf = new StringBuffer();
		buf.append(XDMNode.getNodeName(m_nodeType));
		buf.append(" :  '");
		buf.append(m_target.toString());
		buf.append(" ");
		buf.append(m_data.toString());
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
		// The constructor supplies the node type, which copyToOther does not assign.
		SProcessInstNode  pi = new SProcessInstNode();
		copyToOther(pi);

		return pi;
	}

	public void copyToOther(XDMValue pi)
	{
		// The cast that follows relies on the target being an SProcessInstNode.
		if ( !(pi instanceof SProcessInstNode) )
		{
			FailUtil.assertFailure("SProcessInstNode.copyToOther:  Type ID's do not match.");
		}

		SProcessInstNode  tPi = (SProcessInstNode) pi;

		// The target and data are written into the target node's own objects rather than assigned,
		// so the two nodes do not share them.
		m_target.copyToOther(tPi.m_target);
		m_data.copyToOther(tPi.m_data);

		//
		//  Assign the state values.
		//
		tPi.m_emission   = this.m_emission;
		tPi.m_iStepLevel = this.m_iStepLevel;
		tPi.m_iNestDepth = this.m_iNestDepth;
		tPi.m_Flags      = this.m_Flags;
	}
}
