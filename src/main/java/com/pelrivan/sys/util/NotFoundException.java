package com.pelrivan.sys.util;

/**
 *
 * Generic exception thrown when an object is not found.
 *
 */
public class NotFoundException extends java.lang.Exception {
    /**
     * NotFoundException constructor comment.
     */
    public NotFoundException() {
        // Without a message, getMessage returns null. The NoCurrent and ObjectIdNotFound
        // exceptions extend this one.
        super();
    }

    /**
     * NotFoundException constructor comment.
     * 
     * @param s
     *            java.lang.String
     */
    public NotFoundException(String s) {
        super(s);
    }
}
