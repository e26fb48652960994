/*
 * Static helpers read and write a generation id as a four-byte int, either through a CacheStream
 * or through DataInput/DataOutput. Any IOException is turned into a PageSystemCorruptError, and a
 * fresh id starts at 0.
 */
package com.pelrivan.streamstore.pagemanager;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class GenId {

  /**
   * The private constructor stops other classes from creating instances, so only the static
   * members are used.
   */
  private GenId(int p) {}

  public static int initGenId() {
    return 0;
  }

  public static void save(CacheStream cStream, int genId) {
    try {
      cStream.writeInt(genId);
    } catch (IOException ioe) {
      throw new PageSystemCorruptError();
    }
  }

  public static int load(CacheStream cStream) {
    int id = 0;
    try {
      id = cStream.readInt();
    } catch (IOException ioe) {
      throw new PageSystemCorruptError();
    }
    return id;
  }

  public static void dataSave(DataOutput dOutput, int genId) {
    try {
      dOutput.writeInt(genId);
    } catch (IOException ioe) {
      throw new PageSystemCorruptError();
    }
  }
  public static int dataLoad(DataInput input) {
    int id = 0;
    try {
      id = input.readInt();
    } catch (IOException ioe) {
      throw new PageSystemCorruptError();
    }
    return id;
  }
  /**
   * The four bytes match what writeInt emits, the same value as SIZE.
   */
  public static int calcPersistSize() {
    return 4;
  }

  public static int SIZE = 4;
}
