/*
 * Snapshot holding a fly-page count and total free space, filled by SubPageFreeList.takeASnapShot
 * and printed to the console or as an HTML table.
 */
package com.pelrivan.streamstore.pagemanager;

import com.pelrivan.sys.util.HtmlOutputStream;

public class SubPageFreeListStatistics implements Statistics {
 int m_numFlyPages;
 /**
  * Kept as a long because it sums the free sizes of every fly page.
  */
 long m_totalFreeSpace;

 public void show() {
   System.out.println("~  SubPageFreeList Statistics ---------------------");
   System.out.println(" The total number of Fly pages is "+ m_numFlyPages );
   System.out.println(" The total amount of Free space is "+ m_totalFreeSpace );
 }

 /**
  * No constraint is checked here, so this always passes.
  */
 public boolean checkConstraint() {return true;}

 public void show(HtmlOutputStream ho) throws Exception {
   // Header names the two columns; each statistic becomes one row before the table is ended.
   String parms1 [] = { "Item", "Count"}; 
   ho.writeTableBegin ("SubPageFreeListStatistics", parms1);
   String oneRow[] = { " The total number of Fly pages is ", 
     Integer.toString(m_numFlyPages)}; 
   ho.writeTableRow(oneRow);
   String oneRow1[] = { " The total amount of Free space is ",  
     Long.toString(m_totalFreeSpace)};
   ho.writeTableRow(oneRow1); 
   ho.writeTableEnd();
 }
}
