package com.pelrivan.sys.util;

/**
 * This exception is thrown when it is found that the object corresponding
 * to the specified ObjectId has been deleted.
 */
public class ObjectIdDeletedException extends DeletedException {
/**
 * ObjectIdDeletedException constructor comment.
 */
public ObjectIdDeletedException() {
	// Extends DeletedException, so handlers for that type also catch this. It carries only an
	// optional message.
	super();
}
/**
 * ObjectIdDeletedException constructor comment.
 * @param s java.lang.String
 */
public ObjectIdDeletedException(String s) {
	super(s);
}
}
