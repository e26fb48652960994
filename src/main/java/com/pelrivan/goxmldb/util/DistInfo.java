/*
 * Finds the installation home directory and builds fixed paths under it for the server's and
 * client's configuration, data, log, temporary and history files. getXDBHome prefers the location
 * of the running jar, then the xdb.home system property, then a fixed drive on Windows. Every
 * other method appends a fixed sequence of parts to that result and looks the home up again on
 * each call.
 */
package com.pelrivan.goxmldb.util;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.sys.util.FileFinder;

import java.io.File;

public class DistInfo
{
	static String cm_xdbHome = null;
	
	/**
	 * Helper
	 */
	public static String appendPathPart(String aPathHead, String aPathTail)
	{
		// Delegates to FileFinder, so separator handling is decided there.
		return FileFinder.appendPathPart(aPathHead, aPathTail);
	}

	/**
	 * Any Throwable along the way, including a NullPointerException if os.name is unset, is turned
	 * into an XDBException through ECMap. On a non-Windows system with no jar path and no xdb.home
	 * property the result is null.
	 */
	public static String getXDBHome() throws XDBException
	{
		String aResult = null;
		
		try
        {
    		String os = System.getProperty("os.name").toLowerCase();
    		
    		// A null result means no jar location was found, which selects the property fallbacks
    		// below.
    		aResult = FileFinder.getJarFilePath();
    		
    		if (aResult == null)
    		{
    			aResult = System.getProperty("xdb.home");	
    			
    			// fall back to a fixed drive on Windows
    			if ((aResult == null) && (os.indexOf("windows") != -1))
    			{
    				aResult = "v:\\";
    			}
    		}
    		else
    		{
    			// the home directory is three levels above the jar file
    			File path = new File(aResult);
    			
    			// Canonicalising first resolves relative parts and links, so stripping three
    			// trailing parts counts real directories.
    			aResult = path.getCanonicalPath();
    				
    			aResult = FileFinder.stripPathParts(aResult, 3);
    		}
        }
		catch(Throwable t)
		{
			ECMap.throwXDBEx(t);
		}
		
		return aResult;
	}

	public static String getServerSchemaDir() throws XDBException
	{
		// Each builder starts from a fresh getXDBHome call, so when no jar path is found a change
		// to xdb.home takes effect on the next call.
		String aResult = appendPathPart(getXDBHome(), "Server");
		aResult = appendPathPart(aResult, "conf");
		aResult = appendPathPart(aResult, "schema");
		
		return aResult; 
	}

	public static String getServerDataDir() throws XDBException
	{
		String aResult = appendPathPart(getXDBHome(), "Server");
		aResult = appendPathPart(aResult, "data");
		
		return aResult; 
	}

	public static String getServerConfDir() throws XDBException
	{
		String aResult = appendPathPart(getXDBHome(), "Server");
		aResult = appendPathPart(aResult, "conf");
		
		return aResult; 
	}

	public static String getServerLogDir() throws XDBException
	{
		String aResult = appendPathPart(getXDBHome(), "Server");
		aResult = appendPathPart(aResult, "log");
		
		return aResult; 
	}
	/**
	 * For example a home of /opt/xdb gives /opt/xdb followed by Server, temp and sort, in that
	 * order.
	 */
	public static String getServerSortDir() throws XDBException
	{
		String aResult = appendPathPart(getXDBHome(), "Server");
		aResult = appendPathPart(aResult, "temp");
		aResult = appendPathPart(aResult, "sort");
		
		return aResult; 
	}

	public static String getFullTextIdxDir() throws XDBException
	{
		String aResult = appendPathPart(getXDBHome(), "Server");
		aResult = appendPathPart(aResult, "data");
		aResult = appendPathPart(aResult, "FullTextIdx");
		
		return aResult; 
	}	

	public static String getServerConfigFilePath() throws XDBException
	{
		String aResult = appendPathPart(getXDBHome(), "Server");
		aResult = appendPathPart(aResult, "conf");
		aResult = appendPathPart(aResult, "XDBServerConfig.xml");
		
		return aResult; 
	}

	public static String getServerSecurityFilePath() throws XDBException
	{
		String aResult = appendPathPart(getXDBHome(), "Server");
		aResult = appendPathPart(aResult, "conf");
		aResult = appendPathPart(aResult, "ap.bin");
		
		return aResult; 
	}

	public static String getServerSerialNumberFilePath() throws XDBException
	{
		String aResult = appendPathPart(getXDBHome(), "Server");
		aResult = appendPathPart(aResult, "conf");
		aResult = appendPathPart(aResult, "serialnum.txt");
		
		return aResult; 
	}

	public static String getPropertyFilePath() throws XDBException
	{
		String aResult = appendPathPart(getXDBHome(), "Server");
		aResult = appendPathPart(aResult, "conf");
		aResult = appendPathPart(aResult, "GoXMLDb.prop");
		
		return aResult; 
	}
	
	
	public static String getGlobalNSRFile() throws XDBException
	{
		String aResult = appendPathPart(getXDBHome(), "Server");
		aResult = appendPathPart(aResult, "conf");
		aResult = appendPathPart(aResult, "GoXMLDb.nsr");
		
		return aResult; 
	}

	public static String getClientConfDir() throws XDBException
	{
		String aResult = appendPathPart(getXDBHome(), "Client");
		aResult = appendPathPart(aResult, "conf");
		
		return aResult; 
	}

	public static String getClientLogDir() throws XDBException
	{
		String aResult = appendPathPart(getXDBHome(), "Client");
		aResult = appendPathPart(aResult, "log");
		
		return aResult; 
	}

	public static String getClientConfigFilePath() throws XDBException
	{
		String aResult = appendPathPart(getXDBHome(), "Client");
		aResult = appendPathPart(aResult, "conf");
		aResult = appendPathPart(aResult, "XDBClientConfig.xml");
		
		return aResult; 
	}
	/**
	 * The file which contains the command/query history
	 */
	public static String getAdminHistoryFile() throws XDBException
	{
		// Unlike the other client paths this goes through an Administrator directory instead of
		// conf.
		String aResult = appendPathPart(getXDBHome(), "Client");
		aResult = appendPathPart(aResult, "Administrator");
		
		aResult = appendPathPart(aResult, "history.xml");
			
		return aResult;
	}
}
