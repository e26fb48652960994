/*
 * Manages named schemas on a server. A schema is added from its text plus name, ext, target URI
 * and original location, then fetched by name, iterated or removed by name.
 */
package com.pelrivan.goxmldb;

import java.util.Iterator;

public interface SchemaMgr
{
	void refresh() throws XDBException;
  
	void addSchema
		(
		String name,
		String ext,
		String targetUri,
		String origLoc,
		String schemaText) throws XDBException;
  
	SchemaInfo getSchemaInfo(String name) throws XDBException;
	Iterator getSchemaInfoIterator() throws XDBException;
	void removeSchema(String name) throws XDBException;
}
