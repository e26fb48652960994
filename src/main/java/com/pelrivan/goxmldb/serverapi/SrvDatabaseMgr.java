package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.sys.util.FlexStringBuffer;

import java.io.File;

/* Server side only database manager interface.
*/
public interface SrvDatabaseMgr
{
     /** Dumps the information of the databases in XML format into the buffer.
     */
     void getInfoXML(FlexStringBuffer fsb) throws XDBException;

     void createDatabase(String dbName, boolean overwrite) throws XDBException;

     void dropDatabase(String dbName) throws XDBException;

     void alterRoot(String dbName, String rootName, String schemaName) throws XDBException;

     void createRoot(String dbName, String rootName, String schemaName) throws XDBException;

     void dropRoot(String dbName, String rootName) throws XDBException;

     void createIndex(String idxName, String dbName, String rootName, String path, boolean allowDuplicates) throws XDBException;

     void createIndexFullText(String idxName, String dbName, String rootName) throws XDBException;

     void dropIndex(String idxName, String dbName, String rootName) throws XDBException;

     /** Returns the location of the named database, relative to the data directory, or null. */
     String getLocation(String dbName);

     /** Returns the name registered for the database file, or null. */
     String getNameForLocation(File dataFile) throws XDBException;

}
