package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.sys.xml.schema.Schema;
import com.pelrivan.sys.xml.schema.SchemaParseException;
import com.pelrivan.sys.xml.schema.display.RootDisplayNode;

import java.net.MalformedURLException;
import java.net.URL;

/*
 * SrvSchemaInfo
 */
public class SrvSchemaInfo {
	private String m_name;

	private String m_ext;

	/** must be a URL, since it will be the target namespace */
	private URL m_targetURI;

	private String m_origLoc;

	private Schema m_schema;

	private SrvSchemaMgrImpl m_srvSchemaMgrImpl;

	/**
	 * Create a schema info from relevant parameters and load the schema for
	 * this from the schema manager.
	 * 
	 * 
	 * @param name
	 *            schema identifier used for the file name, also used in app contexts
	 * @param ext
	 *            schema file extension, like xsd, wsdl
	 * @param targetURI
	 *            target namespace of the schema & SOAP body ns
	 * @param origLoc
	 *            original location (URI) of the schema
	 * @param srvSchemaMgrImpl
	 *            reference to the schema manager for this schema
	 * @throws XDBException
	 */
	public SrvSchemaInfo(String name, String ext, String targetURI, String origLoc, SrvSchemaMgrImpl srvSchemaMgrImpl) throws XDBException {
		m_name = name;
		m_ext = ext;
		try {
			m_targetURI = new URL(targetURI);
		} catch (MalformedURLException mue) {
			try {
				m_targetURI = new URL("file", null, targetURI);
			} catch (MalformedURLException mue2) {
				throw new XDBException(XDBException.EC_Unclassified, mue2.getMessage());
			}
		}

		m_origLoc = origLoc;
		m_schema = loadSchemaFromNameExt(name, ext);
		m_srvSchemaMgrImpl = srvSchemaMgrImpl;
	}

	/**
	 * load the schema with the given name
	 * 
	 * @param name
	 * @param ext
	 * @return
	 * @throws XDBException
	 */
	public Schema loadSchemaFromNameExt(String name, String ext) throws XDBException {
		Schema schema = null;
		try {
			String schemaFullFileLocation = SrvSchemaMgrImpl.getSchemaFileLocation(name, ext);
			URL schemaURI = new URL("file", null, schemaFullFileLocation);
			schema = new Schema(schemaURI);
		} catch (SchemaParseException spe) {
			throw new XDBException(XDBException.EC_Unclassified, spe.getMessage());
		} catch (MalformedURLException mue) {
			throw new XDBException(XDBException.EC_Unclassified, mue.getMessage());
		}
		return schema;
	}

	/**
	 * @return Returns the name.
	 * @throws XDBException
	 */
	public String getName() throws XDBException {
		return m_name;
	}

	/**
	 * @param name
	 *            The name to set.
	 */
	public void setName(String name) {
		m_name = name;
	}

	/**
	 * @return Returns the targetURI, which is the target namespace of schema &
	 *         SOAP body ns
	 * @throws XDBException
	 */
	public URL getTargetURI() throws XDBException {
		return m_targetURI;
	}

	/**
	 * @param targetURI
	 *            The targetURI, which is the target namespace of schema & SOAP
	 *            body ns to set.
	 */
	public void setTargetURI(URL targetURI) {
		m_targetURI = targetURI;
	}

	/**
	 * @return Returns the origLoc.
	 * @throws XDBException
	 */
	public String getOrigLoc() throws XDBException {
		return m_origLoc;
	}

	/**
	 * @param origLoc
	 *            The origLoc to set.
	 */
	public void setOrigLoc(String origLoc) {
		m_origLoc = origLoc;
	}

	/**
	 * @return Returns the ext.
	 * @throws XDBException
	 */
	public String getExt() throws XDBException {
		return m_ext;
	}

	/**
	 * @param ext
	 *            The ext to set.
	 */
	public void setExt(String ext) {
		m_ext = ext;
	}

	/**
	 * @return the display tree of the schema
	 */
	public RootDisplayNode getDisplayTree() throws XDBException {
		return getSchema().getDisplayTree();
	}

	/* Return schema read into memory */
	public Schema getSchema() {
		return m_schema;
	}

	/**
	 * Delete this schema
	 */
	public void delete() throws XDBException {
		m_srvSchemaMgrImpl.removeSchema(m_name);
	}
}
