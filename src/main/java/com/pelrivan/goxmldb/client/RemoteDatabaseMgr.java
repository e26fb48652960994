/*
 * Keeps a client-side list of the databases a server reports. The constructor and refresh get an
 * XML text from the Session, parse it with DOM and turn each db element into a DatabaseInfoImpl
 * held in a Vector. The enumeration and the name lookup read only that cached list and make no
 * server call. close only clears the valid flag, and after that every method except close throws
 * XDBException with code -1.
 */
package com.pelrivan.goxmldb.client;

import com.pelrivan.goxmldb.DatabaseInfo;
import com.pelrivan.goxmldb.DatabaseMgr;
import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.monocs.DatabaseInfoImpl;
import com.pelrivan.goxmldb.util.ECMap;

import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class RemoteDatabaseMgr implements DatabaseMgr {

	private boolean valid = false;
	private Session session;
	private Vector dbInfos = new Vector();
	
	public RemoteDatabaseMgr(Session session) throws XDBException {
		// valid must be set before refresh runs, because refresh starts with checkIfValid and
		// would otherwise throw from the constructor.
		valid = true;
		this.session = session;
		refresh();
	}

	public void close() {
		this.valid = false;
	}

	@Override
	public void refresh() throws XDBException {
		this.checkIfValid();
		// The cache is emptied before the server call, so if fetching or parsing fails the list is
		// left empty rather than holding the earlier entries.
		dbInfos.clear();
		try {
			String text = session.getDatabaseInfos();
	    	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    	// keep external entities and DTDs out of the parsed reply
	    	dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    	dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    	dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	        Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(text)));
	        // extract the Database (db) objects 
	        NodeList dbList = doc.getElementsByTagName("db");
	        // getElementsByTagName matches db elements at any depth, in document order. A missing
	        // attribute reads as an empty string, and getChildNodes also includes whitespace text
	        // nodes; all of these are passed unfiltered to DatabaseInfoImpl.
	        for (int i = 0; i < dbList.getLength(); i++) {
	        	Element dbElem = (Element)dbList.item(i);
	        	String dbName = dbElem.getAttribute("name");
	        	String location = dbElem.getAttribute("location");
	        	String created = dbElem.getAttribute("created");
	        	NodeList fileSetObjList = dbElem.getChildNodes();
	        	DatabaseInfoImpl dbi = new DatabaseInfoImpl(dbName, location, created, fileSetObjList);
	        	dbInfos.add(dbi);
	        }
		} catch(IOException e) {
			ECMap.throwXDBEx(e);
		} catch(SAXException e) {
			ECMap.throwXDBEx(e);
		} catch(ParserConfigurationException e) {
			ECMap.throwXDBEx(e);
		}
	}

	@Override
	public Enumeration getDatabaseInfoEnum() throws XDBException {
		checkIfValid();
		return dbInfos.elements();
	}

	@Override
	public DatabaseInfo getDatabaseInfo(String name) throws XDBException {
		checkIfValid();
        Iterator itr = dbInfos.iterator();
        DatabaseInfo dbi;
        while(itr.hasNext()) {
        	dbi = (DatabaseInfo)itr.next();
        	// The match is exact and case-sensitive, and the first hit wins: with cached names
        	// Sales and sales, a lookup of sales returns the second entry. A null name makes
        	// compareTo throw NullPointerException, and no match returns null.
        	if(0 == dbi.getName().compareTo(name))
        		return dbi;
        }
		return null;
	}

    private void checkIfValid() throws XDBException
    {
		if(!valid)
			throw new XDBException(-1, // TBD: replace with better error code
								   "Database Manager object is not valid");
    }
}
