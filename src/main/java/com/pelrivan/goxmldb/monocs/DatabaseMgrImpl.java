/*
 * Caches descriptions of the databases the server reports. The shared instance loads on
 * construction: it asks the server configuration manager's database manager for an info XML
 * string, parses it and turns each db element into a DatabaseInfoImpl. Lookups scan that cached
 * list, and refresh discards and rebuilds it from a fresh server call.
 */
package com.pelrivan.goxmldb.monocs;

import com.pelrivan.goxmldb.DatabaseInfo;
import com.pelrivan.goxmldb.DatabaseMgr;
import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.util.ECMap;
import com.pelrivan.sys.util.FlexStringBuffer;

import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DatabaseMgrImpl implements DatabaseMgr {
    /**
     * Shared instance, created on the first getDatabaseMgrImpl call; construction fails if load
     * fails.
     */
    private static DatabaseMgrImpl cm_instance = null;
    private Vector m_vDbInfos = new Vector();
    
    private DatabaseMgrImpl() throws XDBException, IOException {
        load();
    }
    
    public static DatabaseMgrImpl getDatabaseMgrImpl() throws XDBException, IOException {
        if (cm_instance == null) {
            cm_instance = new DatabaseMgrImpl();
        }

        return cm_instance;        
    }
    
    public void refresh() throws XDBException, IOException {
        // Clearing first matters because load only appends; without it every refresh would
        // duplicate the entries.
        m_vDbInfos.clear();
        load();
    }
    
    public Enumeration getDatabaseInfoEnum() throws XDBException {
        return m_vDbInfos.elements();
    }
    
    public DatabaseInfo getDatabaseInfo(String name) throws XDBException {
        DatabaseInfo result = null;
        DatabaseInfo dbinfo = null;
        int size = m_vDbInfos.size();
        // Linear scan by exact name that returns the first match or null; a null name makes
        // compareTo throw.
        for (int i = 0;i < size; i++) {
            dbinfo = (DatabaseInfo)m_vDbInfos.elementAt(i);
            if (dbinfo.getName().compareTo(name) == 0) {
                result = dbinfo;
                break;
            }
        }
        return result;
    }
 
    private void load() throws XDBException, IOException {
        try {
            // get the infoXML from the server
            FlexStringBuffer fbuf = new FlexStringBuffer();
            // The server writes its info XML into fbuf, which is then parsed from memory rather
            // than from a file.
            ServerConfigMgrImpl.getSrvServerConfigManager().getDatabaseMgr().getInfoXML(fbuf);
            String content = fbuf.toString();
            InputSource in = new InputSource(new StringReader(content.toString()));
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(in);
            doc.getDocumentElement();
            // load database info
            NodeList nlDBInfos = doc.getElementsByTagName("db");
            for (int i = 0; i < nlDBInfos.getLength(); i++) {
                Element el = (Element)nlDBInfos.item(i);
                String stName = el.getAttribute("name");
                String stLocation = el.getAttribute("location");
                String stCreated = el.getAttribute("created");
                NodeList nlRoots = el.getChildNodes();
                // The db element's child nodes are passed on so DatabaseInfoImpl can build its
                // roots from them.
                DatabaseInfoImpl dbi = new DatabaseInfoImpl(stName, stLocation, stCreated, nlRoots);
                m_vDbInfos.add(dbi);
            }
        } catch (SAXException e) {
            ECMap.throwXDBEx(e);
        } catch (ParserConfigurationException e1) {
            ECMap.throwXDBEx(e1);
        }
    }
    
}
