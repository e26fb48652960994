/*
 * Holds one database's name, location, creation time and roots, built from the attribute strings
 * and child nodes of a db element that DatabaseMgrImpl parsed. The constructor turns each child
 * into a RootInfoImpl, and the getters return the stored values.
 */
package com.pelrivan.goxmldb.monocs;

import com.pelrivan.goxmldb.DatabaseInfo;
import com.pelrivan.goxmldb.XDBException;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DatabaseInfoImpl implements DatabaseInfo {
    String m_name = null;
    String m_location = null;
    long m_dateCreated = 0;

    Vector m_vRoots = new Vector();
    
    public DatabaseInfoImpl(String name, String location, String stDateCreated, Object objNodeList) {
        m_name = name;
        m_location = location;
        // An empty or null created attribute leaves the time at 0; any other non-numeric text
        // makes parseLong throw.
        if (stDateCreated != null && stDateCreated.length() > 0)
            m_dateCreated = Long.parseLong(stDateCreated);
        NodeList nlRoots = (NodeList)objNodeList;
        Element el = null;
        // Every child node is cast to Element, so the list is expected to hold only root elements.
        for (int i = 0; i < nlRoots.getLength(); i++) {
            el = (Element)nlRoots.item(i);
            String stName = el.getAttribute("name");
            String stDocCnt = el.getAttribute("docCnt");
            String stSchemaName = el.getAttribute("schema");
            NodeList nlIndexes = el.getChildNodes();
            RootInfoImpl rii = new RootInfoImpl(stName, stDocCnt, stSchemaName, nlIndexes);
            m_vRoots.add(rii);
        }
    }

    public String getName() throws XDBException {
        return m_name;
    }
    
    public String getLocation() throws XDBException {
        return m_location;
    }
    
    public long getDateCreated() throws XDBException {
        return m_dateCreated;
    }
    
    public Enumeration getRootInfoEnum() throws XDBException {
        return m_vRoots.elements();
    }
 
}
