package com.pelrivan.sys.util;

/**
 * Exception for compile errors.
 */
public class CompileException extends Exception {
  /**
   * Creates the exception
   */
  public CompileException() { super(); }
  
  /**
   * Creates the exception
   *@param s - the message
   */
  public CompileException(String s) { super(s); }
}
