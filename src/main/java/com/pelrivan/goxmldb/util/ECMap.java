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
		// Always throws. Callers still need their own return after this call, because the method
		// is declared void.
		throw getXDBEx(e);
	}
	/**
	 * Return an XDBException based on the parameter e
	 * @param e Exception that is used to create the XDBException to be returned
	 * @return XDBException
	 */
	public static XDBException getXDBEx(Throwable e)
	{
		// An XDBException is returned unchanged, so its code and message are not wrapped a second
		// time.
		if (e instanceof XDBException)
		{
			return (XDBException)e;
		}
		// toString carries the class name and the message. With no message, only "no message" is
		// kept and the class name is lost.
		if (e.getMessage() != null)
		{
			return new XDBException(getErrorCode(e), e.toString());
		}
		else
		{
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
		// The first matching instanceof check wins. A subclass must be tested before its
		// superclass, or it gets the superclass's code. These numbers are what the resulting
		// XDBException carries, so changing one changes the code reported for that exception.
		if (e instanceof NotFoundException) {
			return 100;
		}
		// The exception and the error form of access denial share code 4.
		if (e instanceof AccessDeniedException){
			return 4;
		}
		if (e instanceof AccessDeniedError){
			return 4;
		}
		if (e instanceof OptException){
			return 1;
		}
		if (e instanceof AObjectDeletedException){
			return 2;
		}
		if (e instanceof AObjectNotFoundException){
			return 3;
		}
		if (e instanceof IncompatibleModeException){
			return 5;
		}
		if (e instanceof AlreadyOpenException){
			return 6;
		}
		if (e instanceof IdDeletedException){
			return 7;
		}
		if (e instanceof CachePinnedException){
			return 8;
		}
		if (e instanceof CompileException){
			return 9;
		}
		if (e instanceof DeadLockRollBackException){
			return 10;
		}
		if (e instanceof DeletedException){
			return 11;
		}
		if (e instanceof DuplicateAObjectFoundException){
			return 12;
		}
		if (e instanceof InvalidFileException){
			return 13;
		}
		if (e instanceof DuplicateFoundException){
			return 14;
		}
		if (e instanceof DuplicateKeyFoundException){
			return 15;
		}
		if (e instanceof DuplicateObjectIdFoundException){
			return 16;
		}
		if (e instanceof EmptyException){
			return 17;
		}
		if (e instanceof KeyDeletedException){
			return 18;
		}
		if (e instanceof EndReachedException){
			return 19;
		}
		if (e instanceof KeyNotFoundException){
			return 20;
		}
		if (e instanceof LockConflictException){
			return 21;
		}
		if (e instanceof LockTimeOutException){
			return 22;
		}
		if (e instanceof MaxReachedException){
			return 23;
		}
		if (e instanceof MissingCloseException){
			return 24;
		}
		if (e instanceof NilException){
			return 25;
		}
		if (e instanceof NoCurrentAObjectException){
			return 26;
		}
		if (e instanceof NoCurrentException){
			return 27;
		}
		if (e instanceof NoCurrentKeyException){
			return 28;
		}
		if (e instanceof NotEmptyException){
			return 29;
		}
		if (e instanceof NotFoundException){
			return 100;
		}
		if (e instanceof ObjectIdDeletedException){
			return 31;
		}
		if (e instanceof ObjectIdNotFoundException){
			return 32;
		}
		if (e instanceof ObjectInUseException){
			return 33;
		}
		if (e instanceof OutOfSpaceException){
			return 34;
		}
		if (e instanceof RetryOperationException){
			return 35;
		}
		// AssertionFailureError is what the ErrMsg.assertCondition helpers throw, so failed internal
		// assertions surface as code 36.
		if (e instanceof AssertionFailureError){
			return 36;
		}
		if (e instanceof InvalidSizeError){
			return 37;
		}
		if (e instanceof DuplicateFoundError){
			return 38;
		}
		if (e instanceof LoadError){
			return 39;
		}
		if (e instanceof NotImplementedError){
			return 40;
		}
		if (e instanceof NotInitializedError){
			return 41;
		}
		if (e instanceof OutOfBoundsError){
			return 42;
		}
		if (e instanceof XmlCompareException){
			return 44;
		}
		if (e instanceof SchemaParseException){
			return 45;
		}
		// JDK types are checked last, after all the project-specific types.
		if (e instanceof ArrayIndexOutOfBoundsException){
			return 111;
		}
		if (e instanceof OutOfMemoryError){
			return 210;
		}
		if (e instanceof IOException) {
			return 110;
		}
		// Any unmapped type returns -1, including NullPointerException and other runtime
		// exceptions.
		return -1;
	}
}
