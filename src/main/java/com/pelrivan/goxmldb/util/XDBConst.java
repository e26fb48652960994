/*
 * Shared string constants, available to any class that implements or references this interface.
 */
package com.pelrivan.goxmldb.util;

/** A bucket for shared constants 
*/
public interface XDBConst
{
	public static final String LOG_FILES_ROOT_NAME = "logfiles";
	
	public static final String LOG_FILE_ELEMENT_NAME = "logfile";
	public static final String NAME_ATTRIBUTE_NAME = "name";
}
