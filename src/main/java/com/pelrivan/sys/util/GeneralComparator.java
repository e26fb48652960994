/*
 * Orders objects by casting the first to Comparable and delegating to compareTo.
 */
package com.pelrivan.sys.util;

public class GeneralComparator implements Comparator 
{
   public int compare( Object o1, Object o2 )
   {
       Comparable c1 =(Comparable)o1;
       return( c1.compareTo( o2 ));
   }
}
