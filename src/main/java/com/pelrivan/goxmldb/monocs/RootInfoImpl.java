/*
 * Describes one root of a database: its name, schema name, document count and indexes, parsed from
 * a root element's attributes and child nodes. The constructor builds the index list and keeps
 * only value indexes. The getters return the stored values, while setting a property does nothing
 * and looking one up returns null.
 */
package com.pelrivan.goxmldb.monocs;

import com.pelrivan.goxmldb.RootInfo;
import com.pelrivan.goxmldb.XDBException;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RootInfoImpl implements RootInfo {
    private String m_name = null;
    private String m_schemaName = null;
    private long m_docCount = 0;
    private Vector m_vIndexes = new Vector(); 
    public  RootInfoImpl(String name, String docCnt, String schemaName, Object objIndexes) {
        m_name = name;
        // docCnt must be a decimal number; an empty or absent attribute makes parseLong throw
        // NumberFormatException out of the constructor.
        m_docCount = Long.parseLong(docCnt);
        m_schemaName = schemaName;
        NodeList nlIndexes = (NodeList)objIndexes;
        Element el = null;
        // Each child must be an element carrying numeric keyCnt, idCnt and type attributes, or the
        // cast or a parse throws.
        for (int i = 0; i < nlIndexes.getLength(); i++) {
            el = (Element)nlIndexes.item(i);
            String indxName = el.getAttribute("name");
            String indxPath = el.getAttribute("path");
            int keyCount = Integer.parseInt(el.getAttribute("keyCnt"));
            int idCount = Integer.parseInt(el.getAttribute("idCnt"));
            byte idxType = Byte.parseByte(el.getAttribute("type"));
            // Only type 1 is kept; an index with type="2", the full-text code, is parsed and then
            // dropped, so it never appears in getIndexInfoEnum.
            if (idxType == IndexInfoImpl.VALUE_INDEX) {
                ValueIndexInfoImpl vi = new ValueIndexInfoImpl(indxName, indxPath, keyCount, idCount, idxType);
                m_vIndexes.add(vi);
            }
        }
    }

    public String getName() throws XDBException {
        return m_name;
    }

    public long getDocumentCount() throws XDBException {
        return m_docCount;
    }                

    public void setProperty(String propertyName, String value) throws XDBException { } 

    public String getProperty(String propertyName) throws XDBException {
        return null;
    }

    public Enumeration getIndexInfoEnum() throws XDBException {
        return m_vIndexes.elements();
    }
    
    public String getSchemaName() throws XDBException {
        return m_schemaName;
    }
}
