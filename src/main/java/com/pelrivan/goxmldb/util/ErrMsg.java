/*
 * Keeps a table of numeric message ids and their text patterns and turns an id plus optional
 * string arguments into message text. Each getMessage overload packs its arguments into a Vector
 * in argument order and ends in a linear search of the table, handing the matching pattern and the
 * Vector to ErrMsgUtil.substitute. assertCondition builds such a message and throws
 * AssertionFailureError when its condition is false.
 */
package com.pelrivan.goxmldb.util;

import com.pelrivan.sys.util.AssertionFailureError;
import com.pelrivan.sys.util.ErrMsgUtil;

import java.util.Vector;

/**
	Error messages.
*/
public class ErrMsg
{
	/*The following constants are for internal server errors*/
	/**
	 * Message indicating that something must be open.
	 */
	public static final int  MID_MustBeOpen_1		=	1000;  
	/**
	 * Message indicating that something must be active.
	 */
	public static final int  MID_MustBeActive_1	=	1001;
	/**
	 * Message indicating something must NOT be active.
	 */
	public static final int  MID_MustNotBeActive_1   	=  	1002;
	/**
	 * The {P1} has not been found.
	 */
	public static final int MID_NotFound_1		= 	1003;
	/**
	 * {P1} >= {P2}
	 */
	public static final int MID_ArrayIndexOutOfBoundsException_2 = 1004;
	/**
	 * No current {P1}
	 */
	public static final int MID_NoCurrent_1	= 1005;
	/**
	 * A duplicate key has been found.
	 */
	public static final int MID_DuplicateKeyFound = 1020;
	/**
	 * A duplicate server has been found.
	 */
	public static final int MID_DuplicateServerFound = 1021;	
	
	/**
	 * Message indicating that access to a resource (P1) is not allowed
	 * for (P2).
	 */
	public static final int MID_UnAuthorizedAccess_2	=	1006;
	
	/**
	 * Message indicating that the user (P1) failed to authenticate
	 */
	public static final int MID_AuthenticationFailed_1	=	1007;
	
	
	/**
	 * Across the table, an id's _1 or _2 suffix matches the number of {P} placeholders in its
	 * pattern, and ids without a suffix take no arguments; keep that when adding entries.
	 */
	public static final int MID_WrongBytesOnWire		        = 1300 ;
	public static final int MID_WrongMessageOnWire		    	= 1301 ;
	public static final int MID_NoRequestType				    = 1302 ;
	public static final int MID_UnknownRequestType_1			= 1303 ;
	public static final int MID_CouldNotWriteData			    = 1304 ;
	public static final int MID_ObjectDoesntExist			    = 1305 ;
	public static final int MID_Disconnecting				    = 1306 ;
	public static final int MID_AttemptingShutdown			    = 1307 ;
	public static final int MID_ActionFailed_2				    = 1308 ;
	public static final int MID_NoResultAvailable			    = 1309 ;
	public static final int MID_StringTableFailure			    = 1310 ;
	
	
	/**
	 * The value of the parameter {P1} is invalid.
	 */
	public static final int MID_InvalidParameter_1		=	5000;
	

	/**
	 * Order in this array does not matter since lookup compares ids, but each id should appear
	 * once because the search returns the first entry with a matching id.
	 */
	private static ErrMsg cm_aErrorMessage[] =
	{
		new ErrMsg( MID_ArrayIndexOutOfBoundsException_2,
					"{P1} >= {P2}"
				),
		
		new ErrMsg( MID_MustBeOpen_1,
					"{P1} Must be open."
					),
		new ErrMsg( MID_MustBeActive_1,
					"{P1} Must be active."
					),
		new ErrMsg( MID_MustNotBeActive_1,
					"{P1} Must not be active."
					),
		new ErrMsg( MID_NotFound_1,
					"{P1} not found."
					),
		new ErrMsg( MID_NoCurrent_1,
					"No current {P1}."
					),
		new ErrMsg( MID_DuplicateKeyFound,
					"Duplicate key found."
					),	
		new ErrMsg( MID_UnAuthorizedAccess_2,
					"Access to {P1} is unauthorized for {P2}."
					),
		new ErrMsg( MID_AuthenticationFailed_1,
					"Could not authenticate user '{P1}'."
					),
		new ErrMsg( MID_DuplicateServerFound,
					"Duplicate Server found."
					),
		new ErrMsg( MID_WrongBytesOnWire					,
					"Wrong bytes on wire"
					),
		new ErrMsg( MID_WrongMessageOnWire				,
					"Wrong message on wire"
					),
		new ErrMsg( MID_NoRequestType						,
					"No request type"
					),
		new ErrMsg( MID_UnknownRequestType_1				,
					"Unknown request type: {P1}"
					),
		new ErrMsg( MID_CouldNotWriteData				    ,
					"Could not write data"
					),
		new ErrMsg( MID_ObjectDoesntExist				    ,
					"Object doesn't exist"
					),
		new ErrMsg( MID_Disconnecting						,
					"Disconnecting"
					),
		new ErrMsg( MID_AttemptingShutdown				    ,
					"Attempting to shutdown server"
					),
		new ErrMsg( MID_ActionFailed_2					,
					"Action failed: {P1} -- {P2}"
					),
		new ErrMsg( MID_NoResultAvailable					,
					"No result available"
					),
		new ErrMsg( MID_StringTableFailure				,
					"Failed to update the local string table"
					),
		
		new ErrMsg( MID_InvalidParameter_1,
					"value invalid  for parameter {P1}."
					)
	};		
			
	private int m_messageId = 0;
	private String m_messagePattern = null;
	
	
	/**
	 * Private, so entries exist only in the table above.
	 */
	private ErrMsg(int messageId, String messagePattern)
	{
		m_messageId = messageId;
		m_messagePattern = messagePattern;
	}
	
	public static String getMessage(int messageId)
	{
		// The cast picks the Vector overload, so the pattern is passed to substitute with a null
		// parameter list.
		return getMessage(messageId, (Vector)null);
	}
	public static String getMessage(int messageId, String parm1)
	{
		Vector parms = new Vector(1);
		
		parms.add(parm1);
		
		return getMessage(messageId, parms);
	}
	public static String getMessage(int messageId, String parm1, String parm2)
	{
		Vector parms = new Vector(2);
		
		// A null argument is still stored as an element, so later arguments keep their positions.
		parms.add(parm1);
		parms.add(parm2);
		
		return getMessage(messageId, parms);
	}
	public static String getMessage(int messageId, String parm1, String parm2, String parm3)
	{
		Vector parms = new Vector(3);
		
		parms.add(parm1);
		parms.add(parm2);
		parms.add(parm3);
		
		return getMessage(messageId, parms);
	}
	public static String getMessage(int messageId, String parm1, String parm2, String parm3, String parm4)
	{
		Vector parms = new Vector(4);
		
		parms.add(parm1);
		parms.add(parm2);
		parms.add(parm3);
		parms.add(parm4);
		
		return getMessage(messageId, parms);
	}
	
	/**
	 * For example MID_NotFound_1 with the one argument Index matches the entry with id 1003, and
	 * its pattern {P1} not found. goes to substitute with that one-element Vector.
	 */
	public static String getMessage(int messageId, Vector parms)
	{
		for(int aLoop = 0; aLoop < cm_aErrorMessage.length; aLoop++)
		{
			if (cm_aErrorMessage[aLoop].m_messageId == messageId)
			{
				return ErrMsgUtil.substitute(cm_aErrorMessage[aLoop].m_messagePattern, parms);
			}
		}
		// An id with no table entry yields this fixed text rather than null or an exception, so
		// callers need no null check.
		return "Unmapped Message!";
	}
	
	public static void assertCondition(boolean resultOfClause, int messageId)
	{
		// The message is only looked up when the condition fails, so passing assertions cost no
		// table search.
		if (!resultOfClause)
		{
			// ECMap maps this error to EC_AssertionFailureError when it is wrapped into an
			// XDBException.
			throw new AssertionFailureError(getMessage(messageId));
		}
	}
	
	public static void assertCondition(boolean resultOfClause, int messageId, String parm1)
	{
		if (!resultOfClause)
		{
			throw new AssertionFailureError(getMessage(messageId, parm1));
		}
	}
	
	public static void assertCondition(boolean resultOfClause, int messageId, Vector parms) throws AssertionFailureError
	{
		if (!resultOfClause)
		{
			throw new AssertionFailureError(getMessage(messageId, parms));
		}
	}
}
