package com.pelrivan.goxmldb;

import java.util.Iterator;

public interface SchemaMgr
{
	void refresh() throws XDBException;
  
	void addSchema
		(
		String ext,
		String targetUri,
		String origLoc,
		String schemaType,
		String schemaText) throws XDBException;
  
	SchemaInfo getSchemaInfo(String targetUri) throws XDBException;
	Iterator getSchemaInfoIterator() throws XDBException;
	void removeSchema(String targetUri) throws XDBException;
}
