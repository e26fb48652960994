/*
 * Per-GroupLet counts and space totals returned by GroupLet.takeASnapShot and summed by
 * GroupLetDirectory, with console output and a comparison.
 */
package com.pelrivan.streamstore.pagemanager;

public class GroupLetStatistics
{
	public GroupId m_groupId;
	public int m_numDirEntries;
	public int m_usedDirEntries;
	public long m_internalPSSpace;
	public long m_externalPSSpace;

	public void show()
	{
		System.out.println("&& GroupLet for Group Id = " + m_groupId.getNum() + " -----------");
		System.out.println("The number of Entries is " + m_numDirEntries);
		System.out.println("The number of used Entries is " + m_usedDirEntries);
		System.out.println("The amount of internal Space is " + m_internalPSSpace);
		System.out.println("The amount of external Space is " + m_externalPSSpace);
	} // show()

	public boolean checkConstraint()
	{
		// Should implement something...
		return true;
	} // checkConstraint()

	/**
	 * Unlike the directory-level compare, the group id is not checked, so only the four counters
	 * decide equality.
	 */
	public boolean compare(GroupLetStatistics second)
	{
		if (m_numDirEntries != second.m_numDirEntries)
			return false;
		if (m_usedDirEntries != second.m_usedDirEntries)
			return false;
		if (m_internalPSSpace != second.m_internalPSSpace)
			return false;
		if (m_externalPSSpace != second.m_externalPSSpace)
			return false;

		return true;
	} // compare()

}
