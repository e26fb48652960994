package com.pelrivan.sys.util;

/**
 *Class for defining comparison operators.
 */
public class CompareOp {
  /** 
   * Less than.
   */
  public final static short LT = 1;
  /** 
   * Less than or Equal to.
   */
  public final static short LE = 2;
  /** 
   * Equal to.
   */
  public final static short EQ = 3;
  /** 
   * Greater than or Equal to.
   */
  public final static short GE = 4;
  /** 
   * Greater than.
   */
  public final static short GT = 5;
  /** 
   * The selected comparison operator.
   */
  public short compareOp; 
 
}
