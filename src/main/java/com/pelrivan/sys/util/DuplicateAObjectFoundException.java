package com.pelrivan.sys.util;

/**
 * Exception thrown when a duplicate object found.
 */
public class DuplicateAObjectFoundException extends DuplicateFoundException {
    /** DuplicateAObjectFoundException */
    public DuplicateAObjectFoundException() {super();};      
    
    /** DuplicateAObjectFoundException with message */
    public DuplicateAObjectFoundException(String message) {super(message);};      
}
