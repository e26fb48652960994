/*
 * Gives an element node the same engine state as the other state nodes: an emission byte, a step
 * level, a nest depth, and a flags byte handled through Context's static helpers. StateNodeManager
 * hands out pooled instances after calling clear, so clear resets the inherited element state and
 * then the added fields. copyToOther copies the name into the target's own name object, assigns
 * the namespace info and type id, shares the handler and data references, and copies the state
 * values. toString lists name, type, data, namespace details and state on one line.
 */
package com.pelrivan.xqsys.fe.rsc;

import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.xml.schema.XmlBaseType;
import com.pelrivan.sys.xml.xdm.NameSpaceInfo;
import com.pelrivan.sys.xml.xdm.XDMElementNode;
import com.pelrivan.sys.xml.xdm.XDMNode;
import com.pelrivan.sys.xml.xdm.XDMValue;

public class SElementNode extends XDMElementNode implements StateNode
{
	//
	//  New Attributes.
	//
	private byte   m_emission   =  0;
	/**
	 * The step level and nest depth are -1 until the engine assigns them. clear restores -1,
	 * matching these initializers.
	 */
	private int    m_iStepLevel = -1;
	private int    m_iNestDepth = -1;

	/**
	 * Holds four boolean flags packed into one byte, set and read only through the Context
	 * helpers.
	 */
	private byte   m_Flags      =  0;

	public SElementNode()
	{
		m_nodeType = XDMNode.STATE_ELEMENT_NODE;
	}
	
	public void clear()
	{
		// Pooled nodes are reused, so every added field is reset here after the superclass clear.
		// Otherwise the state from an earlier use would leak into the next one.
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
		// The Context helper returns a new byte rather than changing the primitive, so the result
		// is assigned back to the field.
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

		buf = new StringBuffer();
		buf.append(XDMNode.getNodeName(m_nodeType));
		buf.append(" : '");
		buf.append(m_name.toString());
		buf.append("' : ");
		buf.append(XmlBaseType.getTypeName(m_typeId));

		// Data is optional. A null value prints as (no data) instead of being dereferenced.
		if ( m_data != null )
		{
			buf.append(" : ");
			buf.append(m_data.toString());
		}
		else
		{
			buf.append(" : (no data)");
		}

		{
			// The NameSpaceInfo helpers split the stored namespace info into an id and flags. Both
			// print as decimal numbers inside NS Info<...>.
			int         id    = NameSpaceInfo.getId(m_nsInfo);
			int         flags = NameSpaceInfo.getFlags(m_nsInfo);
			buf.append(" : NS Info<");
			buf.append(Integer.toString(id));
			buf.append(", ");
			buf.append(Integer.toString(flags));
			buf.append(">");
		}

		buf.append("  EA:");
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
		// The new node gets its node type from the constructor; copyToOther fills in everything
		// else.
		SElementNode   e = new SElementNode();
		copyToOther(e);

		return e;
	}

	public void copyToOther(XDMValue e)
	{
		// The check guards the cast below, so only an SElementNode is accepted as the target.
		if ( !(e instanceof SElementNode) )
		{
			FailUtil.assertFailure("SElementNode.copyToOther:  Type ID's do not match.");
		}

		SElementNode   tE = (SElementNode) e;

		// The target keeps its own name object, and this node's name is written into it.
		m_name.copyToOther(tE.m_name);

		tE.m_nsInfo     = m_nsInfo;
		tE.m_typeId     = m_typeId;
		tE.m_docHandler = this.m_docHandler;
		// The handler and data are shared by reference, so a change made to the data object
		// through either node is visible from both.
		tE.m_data       = this.m_data;

		//
		//  Assign the state values.
		//
		tE.m_emission   = this.m_emission;
		tE.m_iStepLevel = this.m_iStepLevel;
		tE.m_iNestDepth = this.m_iNestDepth;
		tE.m_Flags      = this.m_Flags;
	}
}
