/*
 * Converts any Throwable raised inside the database into an XDBException carrying a numeric error
 * code, so callers see one exception type. getXDBEx passes an existing XDBException through
 * unchanged and otherwise asks getErrorCode for the code, which walks a fixed chain of instanceof
 * tests and returns the first match or -1. throwXDBEx is the form used in catch blocks, as
 * DistInfo.getXDBHome does.
 */
package com.pelrivan.goxmldb.util;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.optimizer.OptException;
import com.pelrivan.sys.util.AObjectDeletedException;
import com.pelrivan.sys.util.AObjectNotFoundException;
import com.pelrivan.sys.util.AccessDeniedError;
import com.pelrivan.sys.util.AccessDeniedException;
import com.pelrivan.sys.util.AlreadyOpenException;
import com.pelrivan.sys.util.AssertionFailureError;
import com.pelrivan.sys.util.CachePinnedException;
import com.pelrivan.sys.util.CompileException;
import com.pelrivan.sys.util.DeadLockRollBackException;
import com.pelrivan.sys.util.DeletedException;
import com.pelrivan.sys.util.DuplicateAObjectFoundException;
import com.pelrivan.sys.util.DuplicateFoundError;
import com.pelrivan.sys.util.DuplicateFoundException;
import com.pelrivan.sys.util.DuplicateKeyFoundException;
import com.pelrivan.sys.util.DuplicateObjectIdFoundException;
import com.pelrivan.sys.util.EmptyException;
import com.pelrivan.sys.util.EndReachedException;
import com.pelrivan.sys.util.IdDeletedException;
import com.pelrivan.sys.util.IncompatibleModeException;
import com.pelrivan.sys.util.InvalidFileException;
import com.pelrivan.sys.util.InvalidSizeError;
import com.pelrivan.sys.util.KeyDeletedException;
import com.pelrivan.sys.util.KeyNotFoundException;
import com.pelrivan.sys.util.LoadError;
import com.pelrivan.sys.util.LockConflictException;
import com.pelrivan.sys.util.LockTimeOutException;
import com.pelrivan.sys.util.MaxReachedException;
import com.pelrivan.sys.util.MissingCloseException;
import com.pelrivan.sys.util.NilException;
import com.pelrivan.sys.util.NoCurrentAObjectException;
import com.pelrivan.sys.util.NoCurrentException;
import com.pelrivan.sys.util.NoCurrentKeyException;
import com.pelrivan.sys.util.NotEmptyException;
import com.pelrivan.sys.util.NotFoundException;
import com.pelrivan.sys.util.NotImplementedError;
import com.pelrivan.sys.util.NotInitializedError;
import com.pelrivan.sys.util.ObjectIdDeletedException;
import com.pelrivan.sys.util.ObjectIdNotFoundException;
import com.pelrivan.sys.util.ObjectInUseException;
import com.pelrivan.sys.util.OutOfBoundsError;
import com.pelrivan.sys.util.OutOfSpaceException;
import com.pelrivan.sys.util.RetryOperationException;
import com.pelrivan.sys.xml.schema.SchemaParseException;
import com.pelrivan.sys.xml.util.XmlCompareException;

import java.io.IOException;

/** Error codes to exception mapping utilities 
*/
public class ECMap
{
	/**
	 * Throw an XDBException based on the parameter e
	 * @param e Exception that is used to create the XDBException to be thrown
	 * @throws XDBException
	 */
	public static void throwXDBEx(Throwable e) throws XDBException
	{
		// Always throws, but the compiler cannot know that, so a caller that returns a value still
		// needs a return statement after the call, as getXDBHome has.
		throw getXDBEx(e);
	}
	/**
	 * Return an XDBException based on the parameter e
	 * @param e Exception that is used to create the XDBException to be returned
	 * @return XDBException
	 */
	public static XDBException getXDBEx(Throwable e)
	{
		// Returning the same instance keeps its own code and message rather than re-deriving them.
		if (e instanceof XDBException)
		{
			return (XDBException)e;
		}
		// A null e is not caught by the instanceof test above and fails here with a
		// NullPointerException.
		if (e.getMessage() != null)
		{
			// toString is used instead of getMessage so the text also carries the class name: a
			// FileNotFoundException with message x.xml becomes java.io.FileNotFoundException:
			// x.xml, mapped to EC_IO.
			return new XDBException(getErrorCode(e), e.toString());
		}
		else
		{
			// Exceptions without a message still get a non-null text, so the resulting
			// XDBException always has one.
			return new XDBException(getErrorCode(e), "no message");
		}
	}
	
	/**
	 * Return the XDB Error Code for the parameter exception.  If no mapping is found
	 * -1 is returned.
	 * @param e Exception to find XDB Error code for.
	 * @return int 
	 */
	public static int getErrorCode(Throwable e)
	{
		// Tests run in order and the first match wins, so an exception that is a subclass of more
		// than one listed type gets the code of the earliest; place new, more specific types
		// before their supertypes.
		if (e instanceof NotFoundException) {
			return XDBException.EC_NotFound;
		}
		if (e instanceof AccessDeniedException){
			return XDBException.EC_AccessDenied;
		}
		if (e instanceof AccessDeniedError){
			return XDBException.EC_AccessDenied;
		}
		// OptException comes from the optimizer package, the only listed type from the goxmldb
		// packages themselves.
		if (e instanceof OptException){
			return XDBException.EC_Opt;
		}
		if (e instanceof AObjectDeletedException){
			return XDBException.EC_AObjectDeleted;
		}
		if (e instanceof AObjectNotFoundException){
			return XDBException.EC_AObjectNotFound;
		}
		if (e instanceof IncompatibleModeException){
			return XDBException.EC_IncompatibleMode;
		}
		if (e instanceof AlreadyOpenException){
			return XDBException.EC_AlreadyOpen;
		}
		if (e instanceof IdDeletedException){
			return XDBException.EC_IdDeleted;
		}
		if (e instanceof CachePinnedException){
			return XDBException.EC_CachePinned;
		}
		if (e instanceof CompileException){
			return XDBException.EC_Compile;
		}
		if (e instanceof DeadLockRollBackException){
			return XDBException.EC_DeadLockRollBack;
		}
		if (e instanceof DeletedException){
			return XDBException.EC_Deleted;
		}
		if (e instanceof DuplicateAObjectFoundException){
			return XDBException.EC_DuplicateAObjectFound;
		}
		if (e instanceof InvalidFileException){
			return XDBException.EC_InvalidFile;
		}
		if (e instanceof DuplicateFoundException){
			return XDBException.EC_DuplicateFound;
		}
		if (e instanceof DuplicateKeyFoundException){
			return XDBException.EC_DuplicateKeyFound;
		}
		if (e instanceof DuplicateObjectIdFoundException){
			return XDBException.EC_DuplicateObjectIdFound;
		}
		if (e instanceof EmptyException){
			return XDBException.EC_Empty;
		}
		if (e instanceof KeyDeletedException){
			return XDBException.EC_KeyDeleted;
		}
		if (e instanceof EndReachedException){
			return XDBException.EC_EndReached;
		}
		if (e instanceof KeyNotFoundException){
			return XDBException.EC_KeyNotFound;
		}
		if (e instanceof LockConflictException){
			return XDBException.EC_LockConflict;
		}
		if (e instanceof LockTimeOutException){
			return XDBException.EC_LockTimeOut;
		}
		if (e instanceof MaxReachedException){
			return XDBException.EC_MaxReached;
		}
		if (e instanceof MissingCloseException){
			return XDBException.EC_MissingClose;
		}
		if (e instanceof NilException){
			return XDBException.EC_Nil;
		}
		if (e instanceof NoCurrentAObjectException){
			return XDBException.EC_NoCurrentAObject;
		}
		if (e instanceof NoCurrentException){
			return XDBException.EC_NoCurrent;
		}
		if (e instanceof NoCurrentKeyException){
			return XDBException.EC_NoCurrentKey;
		}
		if (e instanceof NotEmptyException){
			return XDBException.EC_NotEmpty;
		}
		if (e instanceof NotFoundException){
			return XDBException.EC_NotFound;
		}
		if (e instanceof ObjectIdDeletedException){
			return XDBException.EC_ObjectIdDeleted;
		}
		if (e instanceof ObjectIdNotFoundException){
			return XDBException.EC_ObjectIdNotFound;
		}
		if (e instanceof ObjectInUseException){
			return XDBException.EC_ObjectInUse;
		}
		if (e instanceof OutOfSpaceException){
			return XDBException.EC_OutOfSpace;
		}
		if (e instanceof RetryOperationException){
			return XDBException.EC_RetryOperation;
		}
		// AssertionFailureError is what the ErrMsg.assertCondition helpers throw, so failed internal
		// assertions surface as code 36.
		if (e instanceof AssertionFailureError){
			return XDBException.EC_AssertionFailureError;
		}
		if (e instanceof InvalidSizeError){
			return XDBException.EC_InvalidSizeError;
		}
		if (e instanceof DuplicateFoundError){
			return XDBException.EC_DuplicateFoundError;
		}
		if (e instanceof LoadError){
			return XDBException.EC_LoadError;
		}
		if (e instanceof NotImplementedError){
			return XDBException.EC_NotImplementedError;
		}
		if (e instanceof NotInitializedError){
			return XDBException.EC_NotInitializedError;
		}
		if (e instanceof OutOfBoundsError){
			return XDBException.EC_OutOfBoundsError;
		}
		if (e instanceof XmlCompareException){
			return XDBException.EC_XmlCompare;
		}
		if (e instanceof SchemaParseException){
			return XDBException.EC_SchemaParse;
		}
		// ArrayIndexOutOfBoundsException and OutOfMemoryError get their own codes; other runtime
		// exceptions, such as NullPointerException, fall through to -1.
		if (e instanceof ArrayIndexOutOfBoundsException){
			return XDBException.EC_ArrayIndexOutOfBounds;
		}
		if (e instanceof OutOfMemoryError){
			return XDBException.EC_OutOfMemory;
		}
		// Covers every IOException subclass from the JDK, such as FileNotFoundException.
		if (e instanceof IOException) {
			return XDBException.EC_IO;
		}
		// -1 marks an unmapped type; getXDBEx still wraps it, so the caller gets an XDBException
		// with code -1 and the original text.
		return -1;
	}
}
