/*
 * Lists and reads a server's log files through the Session. The file-name list is filled once, by
 * the private refresh that the constructor calls, from the logfile elements in the XML reply of
 * getLogInfos. getContent goes to the server on every call.
 */
package com.pelrivan.goxmldb.client;

import com.pelrivan.goxmldb.LogMgr;
import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.util.ECMap;
import com.pelrivan.sys.util.FlexStringBuffer;

import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RemoteLogMgr implements LogMgr {

	private Session session;
	private Vector fileNames = new Vector();

	public RemoteLogMgr(Session session) throws XDBException {
		this.session = session;
		refresh();
	}

	@Override
	public Vector getFileNames() throws XDBException {
		// Returns the cached Vector itself, not a copy; it holds the list as loaded at
		// construction.
		return fileNames;
	}

	@Override
	public void getContent(String fileName, int lineCount, FlexStringBuffer buf) throws XDBException {
		// Empties the caller's buffer first, so it ends up holding only this file's content as
		// fetched for the given line count.
		buf.setLength(0);
		buf.append(session.getLogContent(fileName, lineCount));
	}

	private void refresh() throws XDBException {
		this.fileNames.clear();
		// This call is outside the try, so its XDBException propagates unchanged; only parse
		// failures reach ECMap.
		String text = this.session.getLogInfos();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// keep external entities and DTDs out of the parsed reply
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = 
				dbf.newDocumentBuilder().
				parse(new InputSource(new StringReader(text)));
			NodeList nl = doc.getElementsByTagName("logfile");
			for (int i = 0; i < nl.getLength(); i++) {
				String s = ((Element)nl.item(i)).getAttribute("name");
				this.fileNames.add(s);
			}
		} catch(Exception e) {
			ECMap.throwXDBEx(e);
		}
	}
}
