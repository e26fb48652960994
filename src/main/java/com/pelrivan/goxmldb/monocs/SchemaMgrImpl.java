/*
 * Mirrors the server's schemas in a map keyed by schema name. The shared instance loads on
 * construction: it gets the server schema manager, parses the server's info XML and, for each
 * schema element, fetches that schema's text and builds a SchemaInfoImpl. Adding registers a
 * schema with the server before storing it locally. Removal drops it from the map and then from
 * the server. refresh clears the map and runs the same load again.
 */
package com.pelrivan.goxmldb.monocs;

import com.pelrivan.goxmldb.SchemaInfo;
import com.pelrivan.goxmldb.SchemaMgr;
import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.serverapi.SrvSchemaMgr;
import com.pelrivan.goxmldb.util.ECMap;
import com.pelrivan.sys.util.FlexStringBuffer;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SchemaMgrImpl implements SchemaMgr {
    private static SchemaMgrImpl cm_instance = null;

    /**
     * Maps each name to its SchemaInfoImpl; iteration order follows the HashMap, not the server's
     * order.
     */
    private HashMap m_schemaInfos = new HashMap();
    /**
     * Set by load; loadFromDOM, addSchema and removeSchema all use it, so load has to run first.
     */
    private SrvSchemaMgr m_srvSchemaMgr;

    private SchemaMgrImpl() throws XDBException, IOException {
	load();
    }

    /**
     * Gets a handle to the schema manager.
     */
    public static SchemaMgrImpl getSchemaMgrImpl() throws XDBException, IOException {
	if (cm_instance == null) {
	    cm_instance = new SchemaMgrImpl();
	}

	return cm_instance;
    }
    
    /**
     * Reloads the schema state.
     */
    public void refresh() throws XDBException {
	// Clearing first lets schemas that are gone on the server disappear locally.
	m_schemaInfos.clear();
	load();
    }
    
    public void addSchema(String name, String ext, String targetURI, String origLoc, String schema) throws XDBException {
	// Building the info parses the schema first, so a malformed schema fails before the duplicate
	// check or any server call.
	SchemaInfoImpl si = new SchemaInfoImpl(name, ext, targetURI, origLoc, this, schema); 
	// A duplicate leaves the old entry in place, and the server is not called.
	if (m_schemaInfos.containsKey(name)) {
	    throw new XDBException(-1,"duplicate schemaname: " + name);
	}
	try {
	    m_srvSchemaMgr.addSchema(name, ext, targetURI, origLoc, schema);
	} catch (Exception e) {
	    // A schema the server rejects does not enter the local map.
	    throw new XDBException(-1,e.getMessage());
	}
	m_schemaInfos.put(name, si);
    }

    public SchemaInfo getSchemaInfo(String name) throws XDBException {
	return (SchemaInfo) m_schemaInfos.get(name);
    }

    public Iterator getSchemaInfoIterator() throws XDBException {
	return m_schemaInfos.values().iterator();
    }
    
    private void load() throws XDBException {
	try {
	    // get the infoXML from the server
	    FlexStringBuffer fbuf = new FlexStringBuffer();
	    m_srvSchemaMgr = ServerConfigMgrImpl.getSrvServerConfigManager().getSchemaMgr();
	    m_srvSchemaMgr.getInfoXML(fbuf);
	    String content = new  String(fbuf.toString());
	    // Trimmed because the parser rejects a document whose XML declaration is preceded by
	    // whitespace.
	    StringReader in = new StringReader(content.trim());
	    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    DocumentBuilder db = dbf.newDocumentBuilder();
	    Document doc = db.parse(new InputSource(in));
	    doc.getDocumentElement();
		// load schema info
	   NodeList nlSchemas = doc.getElementsByTagName("schema");
	   loadFromDOM(nlSchemas);

	} catch (Exception e) {
	    ECMap.throwXDBEx(e);
	}

    }
    /**
     * Public, but it relies on m_srvSchemaMgr having been set by load.
     */
    public void loadFromDOM(NodeList nlSchemas) throws XDBException {
    	for (int i = 0; i < nlSchemas.getLength(); i++) {
    	    Element el = (Element)nlSchemas.item(i);
    	    SchemaInfoImpl si = null;
    	    String name = null;
    	    String ext = null;
    	    String targetURI = null;
    	    String origLoc = null;
    	    String schema = null;
    	    name = el.getAttribute("name");
    	    ext = el.getAttribute("ext");
    	    targetURI = el.getAttribute("targetURI");
    	    origLoc = el.getAttribute("origLoc");
    	    FlexStringBuffer fBuf = new FlexStringBuffer();
    	    // One server round trip per schema fetches its full text, which SchemaInfoImpl then
    	    // trims and parses.
    	    m_srvSchemaMgr.getSchemaText(name, fBuf);
    	    try {
    	    	si = new SchemaInfoImpl(
    	    		 name
    	    		,ext
    	    		,targetURI
    	    		,origLoc
    	    		,this
    	    		,new String(fBuf.toCharArray()) 
    	    		);
    	    } catch (com.pelrivan.goxmldb.XDBException e) {
        		System.err.println("cannot load the schema: " + name);
        		e.printStackTrace();
        		continue;  // skip a schema that fails to load
    	    }
    	    // A repeated name replaces the earlier entry with the later one and only logs a
    	    // message.
    	    if (m_schemaInfos.put(name, si) != null) {
    		System.err.println("duplicate schemaname: " + name);
    	    }
    	}    	
    }

    public void removeSchema(String name) throws XDBException {
	// The local entry goes first, so it is gone from the map even if the server call then throws.
	m_schemaInfos.remove(name);
	m_srvSchemaMgr.removeSchema(name);
    }

}
