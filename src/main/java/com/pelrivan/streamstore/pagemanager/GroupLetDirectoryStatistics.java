/*
 * A serializable snapshot of one Group's GroupLetDirectory, filled by
 * GroupLetDirectory.takeASnapShot with totals summed over its leading allocated GroupLets, which
 * can be printed to standard output or as an HTML table and compared field by field.
 */
package com.pelrivan.streamstore.pagemanager;

import com.pelrivan.sys.util.HtmlOutputStream;

import java.io.Serializable;

public class GroupLetDirectoryStatistics implements Statistics, Serializable
{
	public GroupId m_groupId;
	public int m_numDirEntries;
	public int m_usedDirEntries;
	public long m_totalInternalPSSpace;
	public long m_totalExternalPSSpace;

	public void show()
	{
		System.out.println("&& GroupLetDirectory for Group Id = " + m_groupId.getNum() + " -----------");
		System.out.println("The number of Entries is " + m_numDirEntries);
		System.out.println("The number of used Entries is " + m_usedDirEntries);
		System.out.println("The amount of internal Space is " + m_totalInternalPSSpace);
		System.out.println("The amount of external Space is " + m_totalExternalPSSpace);
	} // show()

	public void show(HtmlOutputStream htmlOutStream) throws Exception
	{
		// Only indexes 1 and 2 are filled. The first pair of assignments gives the table header,
		// and each later pair gives one item and its value.
		String[] str = new String[3];

		str[1] = "Item";
		str[2] = "Count";
		htmlOutStream.writeTableBegin("GroupLetDirectoryStatistics", str);
		str[1] = "The number of Entries is ";
		str[2] = Integer.toString(m_numDirEntries);
		htmlOutStream.writeTableRow(str);
		str[1] = "The number of used Entries is ";
		str[2] = Integer.toString(m_usedDirEntries);
		htmlOutStream.writeTableRow(str);
		str[1] = "The amount of internal Space is ";
		// The HTML table prints the full long space values, as show() does.
		str[2] = Long.toString(m_totalInternalPSSpace);
		htmlOutStream.writeTableRow(str);
		str[1] = "The amount of external Space is ";
		str[2] = Long.toString(m_totalExternalPSSpace);
		htmlOutStream.writeTableRow(str);
		htmlOutStream.writeTableEnd();
	} // show()

	/**
	 * Places no constraint on the values and always returns true.
	 */
	public boolean checkConstraint()
	{
		// Should implement something...
		return true;
	} // checkConstraint()

	/**
	 * Two snapshots are equal only if they have the same group number and all four totals match.
	 * Both group ids must be non-null, since getNum is called on each.
	 */
	public boolean compare(GroupLetDirectoryStatistics second)
	{
		if (m_groupId.getNum() != second.m_groupId.getNum())
			return false;

		if (m_numDirEntries != second.m_numDirEntries)
			return false;
		if (m_usedDirEntries != second.m_usedDirEntries)
			return false;
		if (m_totalInternalPSSpace != second.m_totalInternalPSSpace)
			return false;
		if (m_totalExternalPSSpace != second.m_totalExternalPSSpace)
			return false;

		return true;
	} // compare()

}
