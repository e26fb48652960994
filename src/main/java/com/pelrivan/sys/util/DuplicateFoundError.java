/*
 * An unchecked Error for duplicates, with an optional message.
 */
package com.pelrivan.sys.util;

public  class DuplicateFoundError extends Error {
  public DuplicateFoundError() { super(); }
  public DuplicateFoundError(String  s) { super(s); }
}
