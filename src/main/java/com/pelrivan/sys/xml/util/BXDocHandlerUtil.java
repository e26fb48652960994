package com.pelrivan.sys.xml.util;

import com.pelrivan.sys.xml.xdm.NameSpaceInfo;

import java.util.Stack;

/**
 * Renders the namespace prefixes of elements and attributes for XML text output. Each start tag
 * pushes the prefix its end tag takes. Without a registry, names are written unprefixed.
 */
public class BXDocHandlerUtil
{
	public BXDocHandlerUtil()
	{
	}

	public void setNSR(NameSpaceRegistry nsr)
	{
		m_nsr = nsr;
	}

	/**
	 * The element name with its prefix, followed by the namespace declaration where the element
	 * declares it.
	 */
	public String getStartElementElemText(String elemName, int nsInfo)
	{
		int id = NameSpaceInfo.getId(nsInfo);
		if (m_nsr == null || id <= 0)
		{
			m_prefixes.push(null);
			return elemName;
		}
		String prefix = m_nsr.getPrefix(id);
		String text = elemName;
		String endPrefix = null;
		if (prefix != null && prefix.length() > 0)
		{
			endPrefix = prefix + ":";
			text = endPrefix + elemName;
		}
		if (NameSpaceInfo.isDeclared(nsInfo))
		{
			String xmlns = (endPrefix == null) ? " xmlns" : " xmlns:" + prefix;
			text += xmlns + "='" + m_nsr.getName(id) + "'";
		}
		m_prefixes.push(endPrefix);
		return text;
	}

	/**
	 * The prefix of the innermost open element, or null when it has none.
	 */
	public String getEndElementPrefix()
	{
		return m_prefixes.empty() ? null : (String) m_prefixes.pop();
	}

	public String getAttributePrefix(int attrNsInfo)
	{
		int id = NameSpaceInfo.getId(attrNsInfo);
		if (m_nsr == null || id <= 0)
			return "";
		String prefix = m_nsr.getPrefix(id);
		if (prefix == null || prefix.length() == 0)
			return "";
		return prefix + ":";
	}

	private NameSpaceRegistry m_nsr = null;
	private Stack m_prefixes = new Stack();
}
