package com.pelrivan.sys.util;

/**
 * Exception thrown when a duplicate object id found.
 */
public class DuplicateObjectIdFoundException 
    extends DuplicateFoundException {
    /** DuplicateObjectIdFoundException */
    public DuplicateObjectIdFoundException() {super();};      
    
    /** DuplicateObjectIdFoundException with message */
    public DuplicateObjectIdFoundException(String message) {super(message);};      
}
