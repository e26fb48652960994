/*
 * Caches the XML Schemas registered on a server, each as a SchemaInfoImpl that carries its full
 * schema text. refresh lists the schemas from the Session's XML reply and then fetches each
 * schema's text with a further call. addSchema and removeSchema send the change to the server
 * first and then update the cache. A valid flag, set by the constructor and cleared by close,
 * gates every public method except close.
 */
package com.pelrivan.goxmldb.client;

import com.pelrivan.goxmldb.SchemaInfo;
import com.pelrivan.goxmldb.SchemaMgr;
import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.monocs.SchemaInfoImpl;
import com.pelrivan.goxmldb.util.ECMap;
import com.pelrivan.sys.util.FlexStringBuffer;

import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RemoteSchemaMgr implements SchemaMgr {

	private boolean valid = false;
	private Session session;
	private Vector schemaInfos = new Vector();
		
    public RemoteSchemaMgr(Session session) throws XDBException, IOException
    {
		// Set before refresh, whose checkIfValid would otherwise make the constructor fail.
		this.valid = true;
		this.session = session;
		refresh();
    }

	public void close()
    {
		this.valid = false;
    }
	
	public void refresh() throws XDBException
	{
		this.checkIfValid();
		schemaInfos.clear();
		// Called outside the try, so its XDBException propagates as is, after the cache has
		// already been cleared.
		String text = session.getSchemaInfos();
		try {
	    	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    	// keep external entities and DTDs out of the parsed reply
	    	dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    	dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    	dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	        Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(text)));
	        // extract the schema objects 
	        NodeList schemaList = doc.getElementsByTagName("schema");
	        for (int i = 0; i < schemaList.getLength(); i++) {
	        	Element schemaElem = (Element)schemaList.item(i);
	        	String sNameOrig = schemaElem.getAttribute("name");
	        	String sExt = schemaElem.getAttribute("ext");
	        	String tNSURI = schemaElem.getAttribute("targetURI");
	        	String docUrl = schemaElem.getAttribute("origLoc");
	        	// get the schema doc
	        	FlexStringBuffer schemaDocFsb = session.getSchemaText(sNameOrig);
            	SchemaInfoImpl si = new SchemaInfoImpl(sNameOrig, sExt, tNSURI, docUrl, this, 
            										   new String(schemaDocFsb.toCharArray()));
	        	schemaInfos.addElement(si);
	        }
		} catch(Exception e) {
			ECMap.throwXDBEx(e);
		}
	}

    public void addSchema(String sName, String nsext, String nsURI,
            			  String docURL, String schemaDoc)
	    throws XDBException
    {
		checkIfValid();
		SchemaInfoImpl si = new SchemaInfoImpl(sName, nsext, nsURI, docURL, null, schemaDoc);
		// The server call comes before the cache update, so a failing addSchema leaves the cache
		// unchanged. No duplicate check is made, and for a name added twice getSchemaInfo returns
		// the entry that is first in the list.
		session.addSchema(sName, nsext, nsURI, docURL, schemaDoc);
		schemaInfos.addElement(si);
    }

    public SchemaInfo getSchemaInfo(String name) throws XDBException {
		checkIfValid();
        Iterator itr = schemaInfos.iterator();
        SchemaInfo si;
        while(itr.hasNext()) {
        	si = (SchemaInfo)itr.next();
        	if(0 == si.getName().compareTo(name))
        		return si;
        }
		return null;
   }

    public Iterator getSchemaInfoIterator() throws XDBException
    {
		checkIfValid();
		// Iterates the live Vector; a refresh, addSchema or removeSchema during the iteration
		// makes the iterator throw ConcurrentModificationException.
		return schemaInfos.iterator();
    }
		
    public void removeSchema(String sName)
		throws XDBException
    {
		checkIfValid();
		session.removeSchema(sName);
		// Reloads the whole list and fetches every schema text again, instead of removing the one
		// entry.
		refresh();				// refresh the schemas locally
    }

    private void checkIfValid() throws XDBException
    {
		if(!valid)
			throw new XDBException(-1, // TBD: replace with better error code
								   "Schema Manager object is not valid");
    }
}
