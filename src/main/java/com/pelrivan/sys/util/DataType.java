/*
 * Byte codes for value types; each instance holds one code, UNKNOWN until set.
 */
package com.pelrivan.sys.util;

public class DataType {
  /**Type not known.*/
  public static byte UNKNOWN = (byte) 0;  
  public static byte STRING = (byte) 1;  
  public static byte FLOAT = (byte) 2;  
  public static byte BYTE = (byte) 3;  
  public static byte INT = (byte) 4;  
  public static byte DOUBLE = (byte) 5;  
  public static byte CHAR = (byte) 6;  
   
  public byte m_type = UNKNOWN;
}
