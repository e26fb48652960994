/*
 * Checked exception carrying a numeric EC_ error code and the parameter strings used to format its
 * message through ErrMsg. The message-id constructors look up the text with ErrMsg.getMessage and
 * keep the raw parameters in a Vector. toString appends both the code and the parameters. Custom
 * serialization writes just these two fields.
 */
package com.pelrivan.goxmldb;

import com.pelrivan.goxmldb.util.ErrMsg;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

/**
* Exceptional conditions from the APIs
* and engine.
*/

public class XDBException extends Exception implements Serializable
{	
	/**
   * constructor
   */
	public XDBException(int errcode, String msg)
	{
		super(msg);
		m_errorCode = errcode;
	}
	
	/**
	 * With no parameters, m_vParameterValues stays null and toString prints "param = null".
	 */
	public XDBException(int errcode, int msgId)
	{
		this(errcode, ErrMsg.getMessage(msgId));
	}
	
	/**
	 * Each parameter constructor first delegates to (errcode, msg), then records the raw
	 * parameters in a Vector sized to their count. For example, SystemManager.getServer passes one
	 * parameter, "Server: x", which leaves a one-element Vector.
	 */
	public XDBException(int errcode, int msgId, String p1)
	{
		this(errcode, ErrMsg.getMessage(msgId, p1));
		m_vParameterValues = new Vector(1);
		m_vParameterValues.add(p1);
	}
	
	public XDBException(int errcode, int msgId, String p1, String p2)
	{
		this(errcode, ErrMsg.getMessage(msgId, p1, p2));
		m_vParameterValues = new Vector(2);
		m_vParameterValues.add(p1);
		m_vParameterValues.add(p2);
	}
	
	public XDBException(int errcode, int msgId, String p1, String p2, String p3)
	{
		this(errcode, ErrMsg.getMessage(msgId, p1, p2, p3));
		m_vParameterValues = new Vector(3);
		m_vParameterValues.add(p1);
		m_vParameterValues.add(p2);
		m_vParameterValues.add(p3);
	}
	
	public XDBException(int errcode, int msgId, String p1, String p2, String p3, String p4)
	{
		this(errcode, ErrMsg.getMessage(msgId, p1, p2, p3, p4));
		m_vParameterValues = new Vector(4);
		m_vParameterValues.add(p1);
		m_vParameterValues.add(p2);
		m_vParameterValues.add(p3);
		m_vParameterValues.add(p4);
	}
	
	/**
	 * Keeps the caller's Vector itself, so later changes to it appear in toString and in
	 * serialized output.
	 */
	public XDBException(int errcode, int msgId, Vector p)
	{
		this(errcode, ErrMsg.getMessage(msgId, p));
		m_vParameterValues = p;
	}

	/**
   * get the error code
   */
	public int getErrorCode()
	{
		return m_errorCode;
	}
	
	/**
	 * Example: "com.pelrivan.goxmldb.XDBException: <msg>, error code = 100, param = [Server: x]".
	 * The bracketed list comes from Vector.toString.
	 */
	public String toString()
	{
		return super.toString() + ", error code = " + getErrorCode() + ", param = " + m_vParameterValues;
	}
	
	/**
	 * Only this class's fields are handled here, while Throwable serializes its own state such as
	 * the message. readObject must read in the same order as this writes: int first, then the
	 * Vector.
	 */
	private void writeObject(ObjectOutputStream out)
		throws IOException	{
		out.writeInt(m_errorCode);
		out.writeObject(m_vParameterValues);
	}
	
	private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException {
		m_errorCode = in.readInt();
		m_vParameterValues = (Vector)in.readObject();
	}
	
	/**
	 * Field initializers run after super(msg) and before each constructor body, so the code set in
	 * the constructor is not overwritten by this 0.
	 */
	private int m_errorCode = 0;
	private Vector m_vParameterValues = null;
	
	/**
	 * Codes are plain ints in ranges: -1 unclassified, 1 to 47, 100 to 124, 210, and 510 to 511.
	 * This 111 sits in the 100s block beside EC_IO.
	 */
	public static final int EC_ArrayIndexOutOfBounds = 111;

	public static final int EC_Unclassified = -1;
	public static final int EC_Opt = 1;
	public static final int EC_AObjectDeleted = 2;
	public static final int EC_AObjectNotFound = 3;
	public static final int EC_AccessDenied = 4;
	public static final int EC_IncompatibleMode = 5;
	public static final int EC_AlreadyOpen = 6;
	public static final int EC_IdDeleted = 7;
	public static final int EC_CachePinned = 8;
	public static final int EC_Compile = 9;
	public static final int EC_DeadLockRollBack = 10;
	public static final int EC_Deleted = 11;
	public static final int EC_DuplicateAObjectFound = 12;
	public static final int EC_InvalidFile = 13;
	public static final int EC_DuplicateFound = 14;
	public static final int EC_DuplicateKeyFound = 15;
	public static final int EC_DuplicateObjectIdFound = 16;
	public static final int EC_Empty = 17;
	public static final int EC_KeyDeleted = 18;
	public static final int EC_EndReached = 19;
	public static final int EC_KeyNotFound = 20;
	public static final int EC_LockConflict = 21;
	public static final int EC_LockTimeOut = 22;
	public static final int EC_MaxReached = 23;
	public static final int EC_MissingClose = 24;
	public static final int EC_Nil = 25;
	public static final int EC_NoCurrentAObject = 26;
	public static final int EC_NoCurrent = 27;
	public static final int EC_NoCurrentKey = 28;
	public static final int EC_NotEmpty = 29;
	public static final int EC_ObjectIdDeleted = 31;
	public static final int EC_ObjectIdNotFound = 32;
	public static final int EC_ObjectInUse = 33;
	public static final int EC_OutOfSpace = 34;
	public static final int EC_RetryOperation = 35;
	public static final int EC_AssertionFailureError = 36;
	public static final int EC_InvalidSizeError = 37;
	public static final int EC_DuplicateFoundError = 38;
	public static final int EC_LoadError = 39;
	public static final int EC_NotImplementedError = 40;
	public static final int EC_NotInitializedError = 41;
	public static final int EC_OutOfBoundsError = 42;
	public static final int EC_Parse = 43;
	public static final int EC_XmlCompare = 44;
	public static final int EC_SchemaParse = 45;
	public static final int EC_UnAuthorizedAccess = 46;
	public static final int EC_AuthenticationFailed = 47;
	
	public static final int EC_NotFound = 100;
	public static final int EC_IO = 110;
	public static final int EC_Processing = 120;
	public static final int EC_Protocol = 121;
	public static final int EC_Response = 122;
	public static final int EC_Disconnect = 123;
	public static final int EC_StringTableFailure = 124;
	
	public static final int EC_OutOfMemory = 210;
	public static final int EC_InternalError = 510;
	public static final int EC_AssertionError = 511;
}
