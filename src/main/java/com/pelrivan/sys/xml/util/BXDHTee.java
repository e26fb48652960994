/*
 * Broadcasts binary XML document events: each bx method forwards its arguments unchanged to every
 * handler in the target vector, in index order, so every target receives the same FlexStringBuffer
 * object.
 */
package com.pelrivan.sys.xml.util;

import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.xdm.DocumentInfo;
import com.pelrivan.sys.xml.xdm.XDMSimpleValue;
import com.pelrivan.sys.xml.xdm.XDMValue;

import java.util.Vector;

/**
 * Sends every event to each BXDocHandler of its target vector, in order. The vector is read at
 * each event, so changes the owner makes to it take effect at once.
 */
public class BXDHTee implements BXDocHandler
{
	public BXDHTee()
	{
	}

	/**
	 * The vector is kept by reference, not copied; each element must be a BXDocHandler, or the
	 * cast in target throws ClassCastException at the next event.
	 */
	public void setTeeTargets(Vector handlers)
	{
		m_targets = handlers;
	}

	private BXDocHandler target(int i)
	{
		return (BXDocHandler) m_targets.elementAt(i);
	}

	public void bxStartDocument(DocumentInfo docInfo)
	{
		for (int i = 0; i < m_targets.size(); i++)
			target(i).bxStartDocument(docInfo);
	}

	public void bxEndDocument()
	{
		for (int i = 0; i < m_targets.size(); i++)
			target(i).bxEndDocument();
	}

	public void bxStartElement(String name, int nsInfo, int typeId, int flags)
	{
		for (int i = 0; i < m_targets.size(); i++)
			target(i).bxStartElement(name, nsInfo, typeId, flags);
	}

	public void bxEndElement(String name)
	{
		for (int i = 0; i < m_targets.size(); i++)
			target(i).bxEndElement(name);
	}

	public void bxAttribute(String name, int nsInfo, XDMValue typedValue, FlexStringBuffer rawValue)
	{
		for (int i = 0; i < m_targets.size(); i++)
			target(i).bxAttribute(name, nsInfo, typedValue, rawValue);
	}

	public void bxText(FlexStringBuffer text)
	{
		for (int i = 0; i < m_targets.size(); i++)
			target(i).bxText(text);
	}

	public void bxSimpleValue(XDMSimpleValue value)
	{
		for (int i = 0; i < m_targets.size(); i++)
			target(i).bxSimpleValue(value);
	}

	public void bxComment(FlexStringBuffer text)
	{
		for (int i = 0; i < m_targets.size(); i++)
			target(i).bxComment(text);
	}

	/**
	 * The parameter named target does not hide the target(i) method, because Java keeps method and
	 * variable names apart.
	 */
	public void bxProcessingInstruction(String target, String data)
	{
		for (int i = 0; i < m_targets.size(); i++)
			target(i).bxProcessingInstruction(target, data);
	}

	/**
	 * Starts empty, so events sent before setTeeTargets reach no handler.
	 */
	private Vector m_targets = new Vector();
}
