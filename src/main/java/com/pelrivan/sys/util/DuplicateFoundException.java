/*
 * Checked base exception for duplicates, with an optional message.
 */
package com.pelrivan.sys.util;

public  class DuplicateFoundException extends Exception {
  public DuplicateFoundException() { super(); }
  public DuplicateFoundException(String  s) { super(s); }
}
