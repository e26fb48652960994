/*
 * Lets an object save its state to DataOutput and reload it from DataInput.
 */
package com.pelrivan.sys.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface DataStreamable {
  public void dataSave(DataOutput dout) throws IOException;
  public void dataLoad(DataInput din) throws IOException;
}
