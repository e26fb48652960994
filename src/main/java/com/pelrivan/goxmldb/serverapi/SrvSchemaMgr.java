package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.sys.util.FlexStringBuffer;

/**
 * Interface definition for the schema management on the server to manage schemas. 
 */
public interface SrvSchemaMgr {

    /**
     * Fill a flexstring with the content of the schema manager as a flat XML
     * text string represented in a StringBuffer object. The result must be used
     * while it is still in focus.
     * 
     * This method creates an element of the form
     * <manager><schema name="SRVINFO" ext="xsd" targeturi="srvinfo.xd"
     * origloc="C:\xd\resources\target\srvinfo.xsd" /></manager>
     * 
     * @param fbuf buffer that receives the list of schemas as flat XML.
     */
    public void getInfoXML(FlexStringBuffer fbuf) throws XDBException;

    /**
     * Return the content of a schema for client communication as a flexstring
     * with the content of the disk file of schema <i>schemaName</i>
     * 
     * @param schemaName
     *            name of the schema
     * @param fbuf
     *            buffer that receives the content
     */
    public void getSchemaText(String schemaName, FlexStringBuffer fbuf)
            throws XDBException;

    /**
     * Add a schemafile name and schema to the schema manager map. The
     * file(origLoc) to be added should exist on client machine, we
     * send it to server, create a new file for it there, and create a schema
     * object from that file. schemaText is not null, in case of URI input
     * 
     * @param name
     *            the SOAP name of schema
     * @param ext
     *            extension of the file name
     * @param targetURI
     *            target namespace of the schema & SOAP body ns
     * @param origLoc
     *            in case direct, original location of file (as URI)
     * @param schemaText
     *            the schemafile content sent from client to server
     * @throws XDBException
     */
    public void addSchema(String name, String ext, String targetURI,
            String origLoc, String schemaText) throws XDBException;

    public void removeSchema(String name) throws XDBException;
}
