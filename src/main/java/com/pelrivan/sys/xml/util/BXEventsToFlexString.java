/*
 * Renders BX document events as XML markup appended to a caller-supplied FlexStringBuffer. A start
 * tag is written without its closing '>', and m_appendClose records that, so attribute events can
 * add name='value' to the still-open tag; other events close it first. Namespace prefixes come
 * from the NameSpaceRegistry given through setNSR, directly for attributes and through
 * BXDocHandlerUtil for elements. Text and attribute values are escaped, while comments and
 * processing instructions are copied as given.
 */
package com.pelrivan.sys.xml.util;

import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.xdm.DocumentInfo;
import com.pelrivan.sys.xml.xdm.NameSpaceInfo;
import com.pelrivan.sys.xml.xdm.XDMSimpleValue;
import com.pelrivan.sys.xml.xdm.XDMValue;

/** converts BX document events into XML text in a flex string buffer
*/
public class BXEventsToFlexString implements BXDocHandler
{
	/**
	 * Set by setBuffer; only bxStartDocument asserts it is present, so it must be set before any
	 * event.
	 */
	private FlexStringBuffer m_fsb = null;
	/**
	 * True while a start tag is open; an element with no content still gets '>' then its end tag,
	 * e.g. <a></a>, never <a/>.
	 */
	private boolean m_appendClose = false;
	private NameSpaceRegistry m_nsr;
	private BXDocHandlerUtil m_dhu = new BXDocHandlerUtil();

	public void BXEventsToFlexString()
	{
	}

	public void setBuffer(FlexStringBuffer fsb)
	{
		m_fsb = fsb;
	}

	public void bxStartDocument(DocumentInfo docInfo)
	{
		FailUtil.assertCondition(m_fsb != null, "BXEventsToFlexString:  target buffer is null.");

		if (m_appendClose)
		{
			m_fsb.append(">");
			m_appendClose = false;
		}

		if (docInfo.getXMLDeclaration().length() > 0)
		{
			m_fsb.append(docInfo.getXMLDeclaration().toCharArray(), 0, docInfo.getXMLDeclaration().length());
		}
	}

	public void bxEndDocument()
	{
		if (m_appendClose)
		{
			m_fsb.append(">");
			m_appendClose = false;
		}
	}

	public void bxStartElement(String rawName, int nsInfo, int typeId, int flags)
	{
		// Flush pending ">" for pending/parent elements
		if (m_appendClose)
		{
			m_fsb.append(">");
			m_appendClose = false;
		}

		m_fsb.append("<");
		// The prefix goes before the name, followed by the declaration where the element makes it.
		m_fsb.append(m_dhu.getStartElementElemText(rawName, nsInfo));

		m_appendClose = true;
	}

	public void bxEndElement(String rawName)
	{
		if (m_appendClose)
		{
			m_fsb.append(">");
			m_appendClose = false;
		}
		m_fsb.append("</");
		// A null prefix means the name is written alone, e.g. rawName "a" gives </a>.
		String prefix = m_dhu.getEndElementPrefix();
		if (prefix != null)
			m_fsb.append(prefix);
		m_fsb.append(rawName);
		m_fsb.append(">");
	}

	public void bxAttribute(String rawName, int nsInfo, XDMValue xValue, FlexStringBuffer strValue)
	{
		// append blank between attributes
		m_fsb.append(" ");

		// prefix:name='text'
		if (nsInfo != 0)
		{
			// identify the prefix for this namespace
			int nsId = NameSpaceInfo.getId(nsInfo);

			// m_nsr is used without a check, so setNSR must run before any attribute with nonzero
			// nsInfo arrives.
			String prefix = m_nsr.getPrefix(nsId);

			m_fsb.append(prefix + ":");
		}

		// The value is placed between single quotes with markup characters escaped.
		m_fsb.append(rawName + "='" + escapeXml(strValue.toString(), true) + "'");
	}

	public void bxText(FlexStringBuffer strValue)
	{
		if (m_appendClose)
		{
			m_fsb.append(">");
			m_appendClose = false;
		}

		// Only &, < and > are escaped in text; quotes are left as they are.
		m_fsb.append(escapeXml(strValue.toString(), false));
	}

	public void bxSimpleValue(XDMSimpleValue value)
	{
		if (m_appendClose)
		{
			m_fsb.append(">");
			m_appendClose = false;
		}

		// The simple value's string form is written without escaping.
		m_fsb.append(value.toString().toCharArray(), 0, value.toString().length());
	}

	public void bxComment(FlexStringBuffer strValue)
	{
		if (m_appendClose)
		{
			m_fsb.append(">");
			m_appendClose = false;
		}

		m_fsb.append("<!--");
		m_fsb.append(strValue.toCharArray(), 0, strValue.length());
		m_fsb.append("-->");

	}

	public void bxProcessingInstruction(String target, String data)
	{
		if (m_appendClose)
		{
			m_fsb.append(">");
			m_appendClose = false;
		}

		m_fsb.append("<?");
		m_fsb.append(target);
		// A space always separates target and data, even when data is empty.
		m_fsb.append(" ");

		m_fsb.append(data);
		m_fsb.append("?>");
	}

	public void setNSR(NameSpaceRegistry nsr)
	{
		m_nsr = nsr;
		m_dhu.setNSR(nsr);
	}

	private static String escapeXml(String s, boolean bAttr)
	{
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			// E.g. a<'b gives a&lt;&apos;b in an attribute and a&lt;'b in text, since only
			// attribute values are single-quoted.
			char c = s.charAt(i);
			if (c == '&')
				sb.append("&amp;");
			else if (c == '<')
				sb.append("&lt;");
			else if (c == '>')
				sb.append("&gt;");
			else if (bAttr && c == '\'')
				sb.append("&apos;");
			else
				sb.append(c);
		}
		return sb.toString();
	}
}
