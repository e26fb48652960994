/*
 * Reads server log information through the server log manager obtained from ServerConfigMgrImpl.
 * getFileNames asks for an XML listing, parses it and collects the name attribute of each logfile
 * element. getContent passes the request straight through, and the server fills the caller's
 * buffer. No state is kept between calls.
 */
package com.pelrivan.goxmldb.monocs;

import com.pelrivan.goxmldb.LogMgr;
import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.serverapi.SrvLogMgr;
import com.pelrivan.goxmldb.serverapi.SrvServerConfigMgr;
import com.pelrivan.goxmldb.util.ECMap;
import com.pelrivan.sys.util.FlexStringBuffer;

import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class LogMgrImpl implements LogMgr {
    public Vector getFileNames() throws XDBException {
        // The server log manager is fetched again on every call; nothing is cached here.
        SrvLogMgr srvLogMgr = ServerConfigMgrImpl.getSrvServerConfigManager().getLogMgr();
        FlexStringBuffer returnXML = new FlexStringBuffer();
        srvLogMgr.getLogFilesXML(returnXML);
        String filesXML = returnXML.toString();
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        Document doc = null;
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            StringReader sr = new StringReader(filesXML);
            InputSource is = new InputSource(sr);
            doc = db.parse(is);
        } catch (Exception e) {
            ECMap.throwXDBEx(e);
        }

        // All descendants of the root are searched for logfile elements; a missing name attribute
        // adds an empty string to the result.
        NodeList logfiles = doc.getDocumentElement().getElementsByTagName("logfile");
        Vector result = new Vector();
        Element currentFile = null;
        for (int i = 0; i < logfiles.getLength(); i++) {
            currentFile = (Element)logfiles.item(i);
            result.add(currentFile.getAttribute("name"));
        }
        return result;
    }

    /**
     * Filename and lineCount are passed to the server unchecked, and the server call fills
     * returnContent.
     */
    public void getContent(String filename, int lineCount, FlexStringBuffer returnContent) throws XDBException {
        SrvServerConfigMgr srvScm = ServerConfigMgrImpl.getSrvServerConfigManager();
        SrvLogMgr srvLogMgr = srvScm.getLogMgr();
        srvLogMgr.getContent(filename, lineCount, returnContent);
    }

}
