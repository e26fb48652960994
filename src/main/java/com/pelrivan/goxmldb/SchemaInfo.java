package com.pelrivan.goxmldb;

import com.pelrivan.sys.xml.schema.display.RootDisplayNode;

import java.net.URL;

public interface SchemaInfo
{
	/**
   * Get the name of the schema
   * @return the name
   * @exception com.pelrivan.goxmldb.XDBException
   */
	String getName() throws XDBException;
  
	/**
   * Get the 'ext' string of the schema
   * @return the ext string
   * @exception com.pelrivan.goxmldb.XDBException
   */
	String getExt() throws XDBException;
  
	/**
   * Get the targetUri of the schema
   * @return the target URI
   * @exception com.pelrivan.goxmldb.XDBException
   */
	URL getTargetURI() throws XDBException;
  
	/**
   * Get the original location of the schema
   * @return the original location
   * @exception com.pelrivan.goxmldb.XDBException
   */
	String getOrigLoc() throws XDBException;
  
	RootDisplayNode getDisplayTree() throws XDBException;  
	void delete() throws XDBException;
  
	String getSchemaText() throws XDBException;
}
