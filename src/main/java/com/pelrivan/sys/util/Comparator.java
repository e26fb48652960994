package com.pelrivan.sys.util;

/**
 *This interface allows for comparisons
 */
public interface Comparator {
  /**
   * Compares o1 with o2
   *@param   o1 - the Object to be compared to o2
   *@param   o2 - the Object to be compared to o1
   *@return  0 the objects are equal or -1 the object o1 is less than
             object o2 or 1 the object o1 is greater o2
   */
  public int compare(Object o1, Object o2);
}
