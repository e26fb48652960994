/*
 * Wraps one schema: its name, extension, target URI, original location and text. The text is
 * parsed into a Schema object at construction, so the display tree can be produced on demand. It
 * holds the SchemaMgr that created it, and delete asks that manager to remove the schema under the
 * name it was added with.
 */
package com.pelrivan.goxmldb.monocs;

import com.pelrivan.goxmldb.SchemaInfo;
import com.pelrivan.goxmldb.SchemaMgr;
import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.sys.xml.schema.Schema;
import com.pelrivan.sys.xml.schema.SchemaParseException;
import com.pelrivan.sys.xml.schema.display.RootDisplayNode;

import java.net.MalformedURLException;
import java.net.URL;

public class SchemaInfoImpl implements SchemaInfo {
    private String m_name;
    /**
     * The name the schema was registered under; setName does not change it, so delete still
     * removes the right entry after a rename.
     */
    private String m_addedName;
    private String m_ext;
    private URL m_targetURI;
    private String m_origLoc;
    private Schema m_schema;
    private SchemaMgr m_schemaMgr;
    private String m_schemaText;

    public SchemaInfoImpl(String name, String ext, String targetURI, String origLoc, SchemaMgr mgr, String schema) throws XDBException {
        // The text is trimmed before it is stored and parsed; a null schema argument throws
        // NullPointerException here.
        schema = schema.trim();
        m_schemaText = schema;
        
        m_name = name;
        m_addedName = name;
        m_ext = ext;
        try {
            // A string without a protocol falls back to a file URL: "schemas/po.xsd" fails here
            // and becomes file:schemas/po.xsd, and an XDBException is raised only if that also
            // fails.
            m_targetURI = new URL(targetURI);
        } catch (MalformedURLException e) {
            try {
                m_targetURI = new URL("file", (String)null, targetURI);
            } catch (MalformedURLException e2) {
                throw new XDBException(-1,e2.getMessage());
            }            
        }
        m_origLoc = origLoc;
        try {
            // A parse error becomes an XDBException with code -1, so a schema that does not parse
            // never yields an instance.
            m_schema = new Schema(m_name, m_ext, schema);
        } catch (SchemaParseException e) {
            throw new XDBException(-1,e.getMessage());
        }
        m_schemaMgr = mgr;
    }

    public String getName() throws XDBException {
        return m_name;
    }
    
    public void setName(String newName) {
        m_name = newName;
    }

    public URL getTargetURI() throws XDBException {
        return m_targetURI;
    }

    public void setTargetURI(URL targetURI) {
        m_targetURI = targetURI;
    }

    public String getOrigLoc() throws XDBException {
        return m_origLoc;
    }

    public void setOrigLoc(String origLoc) {
        m_origLoc = origLoc;
    }

    public String getExt() throws XDBException {
        return m_ext;
    }

    public void setExt(String ext) {
        m_ext = ext;
    }

    public RootDisplayNode getDisplayTree() throws XDBException {
        return getSchema().getDisplayTree();
    }
    
    private Schema getSchema() {
        return m_schema;
    }

    public void delete() throws XDBException {
        // the schema manager drops it locally and on the server
        m_schemaMgr.removeSchema(m_addedName);
    }
    
    public String getSchemaText() throws XDBException {
        return m_schemaText;
    }
}
