/*
 * Checked exception for the optimizer package, built with or without a message; as an Exception
 * subclass, any method throwing it must declare it and its callers must catch or propagate it.
 */
package com.pelrivan.goxmldb.optimizer;

public class OptException extends Exception
{
  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  public OptException()
  {
    super();
  }

  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  public OptException(String s)
  {
    super(s);
  }
}
