/*
 * Holds one table's name and record count, renders them as a header and a matching row of strings,
 * and compares two instances while printing the first difference.
 */
package com.pelrivan.streamstore.util;

public class TableInfo {
	public String toString() {
		return super.toString() +
			   ": [m_name = " +
			   m_name +
			   ", m_recordCount = " +
			   m_recordCount +
			   "]";
	}	//toString()

	public String [] getHeader() {
		return (new String [] {
					"name", "recordCount"
				});
	}

	/**
	 * Same column order as getHeader; the count is turned into its decimal text.
	 */
	public String [] getRow() {
		return (new String [] {
					m_name, m_recordCount + ""
				});
	}

	public boolean equals (TableInfo other) {
		// m_name must be non-null on this object, since it is dereferenced here.
		if (!m_name.equals (other.m_name)) {
			System.out.println ("this.m_name = " +
			                    m_name +
			                    " != other.m_name = " +
			                    other.m_name);

			return false;
		}

		if (m_recordCount != other.m_recordCount) {
			System.out.println ("this.m_recordCount = " +
			                    m_recordCount +
			                    " != other.m_recordCount = " +
			                    other.m_recordCount);

			return false;
		}

		return true;
	}	//equals

	public String m_name = null;
	public long m_recordCount = 0;
}	//TableInfo

// End of TableInfo.java
