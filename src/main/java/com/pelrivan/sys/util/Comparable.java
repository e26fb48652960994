package com.pelrivan.sys.util;

/**
 *This interface allows for comparisons of this object to another object
 */
public interface Comparable {
  /**
   * Compares this object with the specified object
   *@param   o - the Object to be compared to this object
   *@return  0 the object is equal to the object specified 
   *         or -1 the object is less than the object specified
   *         or 1 the object is greater than
   */
  public int compareTo(Object o);
}
