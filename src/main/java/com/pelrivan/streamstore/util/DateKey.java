/*
 * Wraps a java.util.Date as a B-tree key that can be written to and read from a data stream and
 * ordered by its millisecond time. The Date constructor and setValue store a fresh Date built from
 * the argument's time, so later changes to the caller's Date do not alter the key. getValue,
 * however, hands out the stored Date itself.
 */
package com.pelrivan.streamstore.util;

import com.pelrivan.sys.util.Key;
import com.pelrivan.sys.util.StreamUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Date;

public class DateKey implements Key
{
	/***************************************************************/
	/*                Instance vars and constructors               */
	/***************************************************************/

	private Date		m_date;

	public DateKey()
	{
		// no arg constructor, used for reading it from input
	}

	public DateKey(Date date)
	{
		m_date = new Date(date.getTime());
	}

	/***************************************************************/
	/*                Implement Key Interface                      */
	/***************************************************************/

	public void dataSaveKey(Object objCntx, DataOutput output)
		throws IOException
	{
		StreamUtil.writeDate(output, m_date);
	}

	/**
	 * Replaces the stored date with whatever StreamUtil reads; the no-argument constructor relies
	 * on this to fill the key.
	 */
	public void dataLoadKey(Object objCntx, DataInput input)
		throws IOException
	{
		m_date = StreamUtil.readDate(input);
	}

	public int compareTo(Object objB)
	{
		DateKey dateKeyB = (DateKey)objB;

		// The result is reduced to -1, 0 or 1 from the sign of the difference; for example, 1000
		// ms against 2500 ms gives -1500 and so -1.
		long diff = m_date.getTime() - dateKeyB.m_date.getTime();

		if (diff < 0L)
			return -1;
		else
		{
			if (diff == 0L)
				return 0;
			else
				return 1;
		}
	}

	/***************************************************************/
	/*                Specific Methods                             */
	/***************************************************************/

	public Date getValue()
	{
		return m_date;
	}

	public void setValue(Date date)
	{
		m_date = new Date(date.getTime());
	}

	public Object duplicate()
	{
		return new DateKey(m_date);
	}

	public String toString()
	{
		return m_date.toString();
	}
}
