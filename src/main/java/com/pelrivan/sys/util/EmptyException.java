package com.pelrivan.sys.util;

/**
 * Exception thrown when a stack or other structure is empty.
 */
public class EmptyException extends Exception {
    /** EmptyException */
    public EmptyException() {super();};      
    
    /** EmptyException with message */
    public EmptyException(String message) {super(message);};      
}
