package com.pelrivan.sys.util;

//-----------------------------------------------------------------------------
/**
 * This interface provides a method to duplicate the object, so that the 
 * right "new MyObject(this)" could be invoked.
 */
public interface Duplicatable {
  /** 
   * Create a copy of "this" object, usually by invoking 
   * "new XxxxObject(this)".
   *@return  The duplicated object
   */
  public Object duplicate ();
}
