/*
 * Checked exception with an optional message and no extra state.
 */
package com.pelrivan.sys.util;

public class EndReachedException extends Exception {
  public EndReachedException() { super(); }
  public EndReachedException(String s) { super(s); }
 }
