package com.pelrivan.sys.xml.util;

import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.xdm.DocumentInfo;
import com.pelrivan.sys.xml.xdm.XDMSimpleValue;
import com.pelrivan.sys.xml.xdm.XDMValue;

/**
 * Receives the events of a binary XML (BX) document. A FlexStringBuffer passed to an event may be
 * reused by the sender, so a handler copies what it keeps.
 */
public interface BXDocHandler
{
	void bxStartDocument(DocumentInfo docInfo);

	void bxEndDocument();

	/**
	 * @param name the local name
	 * @param nsInfo the NameSpaceInfo of the element
	 * @param typeId an XmlBaseType id
	 * @param flags extra information of the sender
	 */
	void bxStartElement(String name, int nsInfo, int typeId, int flags);

	void bxEndElement(String name);

	/**
	 * @param typedValue may be null
	 */
	void bxAttribute(String name, int nsInfo, XDMValue typedValue, FlexStringBuffer rawValue);

	void bxText(FlexStringBuffer text);

	void bxSimpleValue(XDMSimpleValue value);

	void bxComment(FlexStringBuffer text);

	void bxProcessingInstruction(String target, String data);
}
