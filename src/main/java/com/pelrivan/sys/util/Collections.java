package com.pelrivan.sys.util;

import java.util.Vector;

public class Collections {
  /**
   * Searches the specified Vector for the specified object using the 
   * binary search algorithm. The objects in the Vector must implement
   * the Comparable interface.
   * A negative return value means the object was not found.  To test
   * that an object IS FOUND, use
   * <pre>
   *   if (index >= 0) 
   * </pre>
   * To determine the insertion point in the table:
   * <pre>
   *   int ip = Collections.insertionPoint(index);
   * </pre> 
   * <ul>
   *   <li><pre>index >= 0</pre>           object is found at this index</li>
   *   <li><pre>index < 0</pre>           object is not in table (not found)</li>
   *   <li><pre>-(index+1) = insert point</pre> insert the object at this index</li>
   * </ul>
   * @param list the Vector from which the key is searched.
   * @param key  the object to be searched for.
   */
  public static int binarySearch(Vector list, Object key) {
    int low = 0;
    int high = list.size()-1;
    
    while (low <= high) {
      int mid = (low + high) / 2;
      Comparable midVal = (Comparable)list.elementAt(mid);
      int cmp = midVal.compareTo(key);
      
      if (cmp < 0)
        low = mid + 1;
      else if (cmp > 0)
        high = mid - 1;
      else
        return mid; // key found
    }
    return -(low + 1);  // key not found.
  }
  
  
  /**
   * Determine the insertion point for a non-found object.
   */
  public static int insertionPoint(int i) {
    if (i < 0)
      return (i+1)*-1;
    else
      return i;
  }
  

  /**
   * Determine whether the object was found in the table.
   */
  public static boolean isFound(int i) {
    if (i < 0)
      return false;
      
    return true;
  }
}
