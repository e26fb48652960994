package com.pelrivan.sys.util;

/**
 * Exception thrown when a record has been/was deleted.
 */
public class DeletedException extends NotFoundException {
  /** DeletedException */
  public DeletedException() {super();};      
  
  /** DeletedException with message */
  public DeletedException(String message) {super(message);};      
}
