package com.pelrivan.sys.util;

import java.io.IOException;

/**
 * Extends IOException, so it passes through throws IOException clauses and is caught by
 * IOException handlers.
 */
public class MissingCloseException extends IOException {
    /**
     * MissingCloseException constructor comment.
     */
    public MissingCloseException() {
        super();
    }

    /**
     * MissingCloseException constructor comment.
     * 
     * @param s
     *            java.lang.String
     */
    public MissingCloseException(String s) {
        super(s);
    }
}
