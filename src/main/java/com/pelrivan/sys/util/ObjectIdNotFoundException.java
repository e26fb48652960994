package com.pelrivan.sys.util;

/**
 * This exception is thrown when it is not possible to find an object
 * corresponding to the specified ObjectId.
 */
public class ObjectIdNotFoundException extends NotFoundException {
/**
 * ObjectIdNotFoundException constructor comment.
 */
public ObjectIdNotFoundException() {
	// Extends NotFoundException, so handlers for that type also catch this. It carries only an
	// optional message.
	super();
}
/**
 * ObjectIdNotFoundException constructor comment.
 * @param s java.lang.String
 */
public ObjectIdNotFoundException(String s) {
	super(s);
}
}
