/*
 * A per-group statistics record that GroupMaster.takeASnapShot collects, one per non-null Group,
 * into the page manager statistics. Its public fields are read directly by show, which prints to
 * standard output, and show(HtmlOutputStream), which writes a two-column table. checkConstraint
 * delegates to the directory and sub-page free list statistics, and compare matches this record
 * against another one field by field.
 */
package com.pelrivan.streamstore.pagemanager;

import com.pelrivan.sys.util.HtmlOutputStream;

import java.io.Serializable;

public class GroupStatistics
implements Statistics, Serializable {
  /**
   * Each space total is the directory space plus the master cache stream size, so 500 internal
   * directory bytes and a 104-byte master stream print as 604. After the four totals it also
   * prints the group's sub-page free list statistics, which the HTML form leaves out.
   */
  public void show() {
    System.out.println("&& Group Id = " + m_groupId.getNum() + " -----------");
    
    System.out.println("The total number of Entries is "
                       + m_groupLetDirectoryStatistics.m_numDirEntries);
    System.out.println("The total number of used Entries is "
                       + m_groupLetDirectoryStatistics.m_usedDirEntries);
    System.out.println("The total amount of internal Space is "
                       + (m_groupLetDirectoryStatistics.m_totalInternalPSSpace
                       + m_masterCacheStreamInternalSize));
    System.out.println("The total amount of external Space is "
                       + (m_groupLetDirectoryStatistics.m_totalExternalPSSpace
                       + m_masterCacheStreamExternalSize));
     
    //Group Free List
    m_groupSubPageStats.show();
  } 
    /**
     * One two-element array is reused for every row, so each row must be written before the array
     * is refilled for the next.
     */
    public void show(HtmlOutputStream hos) throws Exception{
    String[] contents = {"Item", "Count"};
    hos.writeTableBegin("GroupStatistics", contents);

    contents[0] = "The total number of Entries is ";
    contents[1] = Integer.toString(m_groupLetDirectoryStatistics.m_numDirEntries);
    hos.writeTableRow(contents);

    contents[0] = "The total number of used Entries is ";
    contents[1] = Integer.toString(m_groupLetDirectoryStatistics.m_usedDirEntries);
    hos.writeTableRow(contents);

    contents[0] = "The total amount of internal Space is ";
    // The internal and external rows add the master stream size to the directory space.
    contents[1] = Long.toString(m_groupLetDirectoryStatistics.m_totalInternalPSSpace 
                          + m_masterCacheStreamInternalSize);
    hos.writeTableRow(contents);
                    
    contents[0] = "The total amount of external Space is ";
    contents[1] = Long.toString(m_groupLetDirectoryStatistics.m_totalExternalPSSpace
                          + m_masterCacheStreamExternalSize);
    hos.writeTableRow(contents);
    hos.writeTableEnd();

    }       

    /**
     * Returns false at the first failing check, directory statistics before the sub-page free
     * list, so the second check runs only when the first passes.
     */
    public boolean checkConstraint() 
    {
      if (m_groupLetDirectoryStatistics.checkConstraint() == false)
          return false;
      else if (m_groupSubPageStats.checkConstraint() == false)
          return false;
      else
        return true;
    }
  
    /**
     * compare the statitics we have and others'.
     */
    public boolean compare(GroupStatistics gps) {
      // compare group id
      if (this.m_groupId.getNum() != gps.m_groupId.getNum())
        return false;
      // compare masterCacheStreamInternalSize
      if (this.m_masterCacheStreamInternalSize != gps.m_masterCacheStreamInternalSize)
        return false;
      // compare masterCacheStreamExternalSize
      if (this.m_masterCacheStreamExternalSize != gps.m_masterCacheStreamExternalSize)
        return false;
      // compare GroupLetDirectoryStatistics
      if (!this.m_groupLetDirectoryStatistics.compare(gps.m_groupLetDirectoryStatistics))
        return false;
      // Only the id, both master stream sizes and the directory statistics decide equality; free
      // list, fly-space and GroupLet fields are not compared.
      return true;
    }
	
  /**
   * Both show methods and compare dereference these without null checks, so they must be set
   * before use.
   */
  public GroupId m_groupId; 
  public SubPageFreeListStatistics m_groupSubPageStats;
  public GroupLetDirectoryStatistics m_groupLetDirectoryStatistics;
  
  public int m_masterCacheStreamInternalSize;
  public int m_masterCacheStreamExternalSize;
  public long  m_groupUsedFlySpace;
  public long  m_groupUsedFlyCount;
  //Count the number of GroupLets in the memory (group id->GroupLet)
  public int m_numGroupLets;
  public int m_groupLetsWithEntries;
   
  public long m_totalGroupLetCacheStreamSpace;
}
