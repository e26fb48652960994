/*
 * Maps permission resource, operation and allow/deny names to byte ids and back. The three groups
 * use separate bit ranges: resources in bits 5 to 7, operations in bits 2 to 4 and the flags in
 * bits 0 and 1. Each string-to-id method upper-cases its input first and returns -1 when nothing
 * matches, and each id-to-string method returns null for an unknown id.
 */
package com.pelrivan.goxmldb.util;

/**
 * Class containing resource types for Permission class
 */
public class ResourceType 
{
	public final static String RTStr_Server = "SERVER";
	public final static String RTStr_Database = "DATABASE";
	public final static String RTStr_Root = "ROOT";
	public final static String RTStr_Document = "DOCUMENT";
	public final static String RTStr_User = "USER";
	public final static String RTStr_Create = "CREATE";
	public final static String RTStr_Read = "READ";
	public final static String RTStr_Update = "UPDATE";
	public final static String RTStr_Delete = "DELETE";
	public final static String RTStr_Permission = "PERMISSION";
	public final static String RTStr_Allow = "ALLOW";
	public final static String RTStr_Deny = "DENY";
	
	public final static byte RTId_Server = (byte)0x00;
	public final static byte RTId_Database = (byte)0x20;
	public final static byte RTId_Root = (byte)0x40;
	public final static byte RTId_Document = (byte)0x80;
	/**
	 * 0xc0 does not fit a signed byte, so the cast stores -64; lookups still work because switch
	 * labels and arguments are both bytes.
	 */
	public final static byte RTId_User = (byte)0xc0;
	
	public final static byte RTId_Create = (byte)0x0;
	public final static byte RTId_Read = (byte)0x4;
	public final static byte RTId_Update = (byte)0x8;
	public final static byte RTId_Delete = (byte)0xC;
	public final static byte RTId_Permission = (byte)0x10;
	
	public final static byte RTId_Allow = (byte)0x2;
	public final static byte RTId_Deny = (byte)0x1;
	
	/**
	 * Resource ids for permission checks; the same values as the Permissions resource constants.
	 */
	public final static byte PUBLIC_DOC_RSRC_ID = RTId_Document;
	public final static byte USER_RSRC_ID = RTId_User;
	public final static byte DATABASE_RSRC_ID = RTId_Database;
	public final static byte ROOTELEMENT_RSRC_ID = RTId_Root;
	/**
	 * 0x60 has no name, so convertIdToString returns null for it and convertStringToId never
	 * produces it.
	 */
	public final static byte INDEX_RSRC_ID = (byte)0x60;
	
	public static String convertIdToString(byte id)
	{
		String name = null;
		switch(id)
		{
			case RTId_Server:	name = RTStr_Server; break;
			case RTId_Database: name = RTStr_Database; break;
			case RTId_Root:		name = RTStr_Root; break;
			case RTId_Document: name = RTStr_Document; break;
			case RTId_User:		name = RTStr_User; break;
		}
		return name;
	}
	
	public static String convertOperationIdToString(byte id)
	{
		String name = null;
		switch(id)
		{
			case RTId_Create:     name = RTStr_Create; break;
			case RTId_Read:       name = RTStr_Read; break;
			case RTId_Update:     name = RTStr_Update; break;
			case RTId_Delete:	  name = RTStr_Delete; break;
			case RTId_Permission: name = RTStr_Permission; break;
		}
		return name;
	}
	
	public static String convertOpFlagIdToString(byte id)
	{
		String name = null;
		switch(id)
		{
			case RTId_Allow:    name = RTStr_Allow; break;
			case RTId_Deny:     name = RTStr_Deny;
		}
		return name;
	}
	
	public static byte convertStringToId(String name)
	{
		// -1 is 0xFF as a byte, which no resource id uses.
		byte id = -1;
		// A null name throws NullPointerException here. Matching is case-insensitive: document
		// becomes DOCUMENT and yields 0x80, stored as -128.
		name = name.toUpperCase();
		if(name.compareTo(RTStr_Server) == 0) id = RTId_Server;
		else if(name.compareTo(RTStr_Database) == 0) id = RTId_Database;
		else if(name.compareTo(RTStr_Root) == 0) id = RTId_Root;
		else if(name.compareTo(RTStr_Document) == 0) id = RTId_Document;
		else if(name.compareTo(RTStr_User) == 0) id = RTId_User;
		return id;
	}

	public static byte convertOperationStringToId(String name)
	{
		byte id = -1;
		name = name.toUpperCase();
		if(name.compareTo(RTStr_Create) == 0) id = RTId_Create;
		else if(name.compareTo(RTStr_Read) == 0) id = RTId_Read;
		else if(name.compareTo(RTStr_Update) == 0) id = RTId_Update;
		else if(name.compareTo(RTStr_Delete) == 0) id = RTId_Delete;
		else if(name.compareTo(RTStr_Permission) == 0) id = RTId_Permission;
		return id;
	}

	public static byte convertOperationFlagStringToId(String name)
	{
		byte id = -1;
		name = name.toUpperCase();
		if(name.compareTo(RTStr_Allow) == 0) id = RTId_Allow;
		else if(name.compareTo(RTStr_Deny) == 0) id = RTId_Deny;
		else
			System.out.println("huh?");
		return id;
	}
}
