package com.pelrivan.sys.util;

/**
 * Exception thrown when a duplicate key encountered.
 */
public class DuplicateKeyFoundException extends DuplicateFoundException {
    /** DuplicateKeyFoundException */
    public DuplicateKeyFoundException() {super();};      
    
    /** DuplicateKeyFoundException with message */
    public DuplicateKeyFoundException(String message) {super(message);};      
}
