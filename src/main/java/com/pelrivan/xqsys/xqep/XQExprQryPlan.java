/*
 * Lets an expression write its query plan to a character writer.
 */
package com.pelrivan.xqsys.xqep;

import java.io.BufferedWriter;
import java.io.IOException;

public interface XQExprQryPlan
{
  /**
   * Implementers shown print their source expression one level deeper.
   */
  public void saveToFile( BufferedWriter out, int level )
    throws IOException;
  
}
