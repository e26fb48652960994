package com.pelrivan.sys.util;

/**
 * Unchecked, so methods need not declare it.
 */
public class NilException extends RuntimeException {
    /**
     * NilException constructor comment.
     */
    public NilException() {
        super();
    }

    /**
     * NilException constructor comment.
     * 
     * @param s
     *            java.lang.String
     */
    public NilException(String s) {
        super(s);
    }
}
