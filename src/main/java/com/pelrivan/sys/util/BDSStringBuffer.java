package com.pelrivan.sys.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A reusable character buffer that can be filled from strings or char arrays
 * without allocating when its capacity suffices, and streamed as ASCII bytes
 * or as chars.
 */
public class BDSStringBuffer implements Duplicatable, DataStreamable
{
	public BDSStringBuffer()
	{
		// Only the first m_count chars of m_value are content; the array may be longer after
		// reuse.
		m_value = new char[0];
		m_count = 0;
	}
	public BDSStringBuffer(String b)
	{
		this();
		m_count = b.length();
		int i = 0;
		if (m_count > 0)
		{
			m_value = new char[m_count];
			b.getChars(i, m_count, m_value, i);
		}
	}
	/**
	 * Keeps the array when it is large enough; an empty string just sets the count to 0.
	 */
	public void setFromString(String b)
	{
		m_count = b.length();
		int i = 0;
		if (m_count > 0)
		{
			if (m_count > m_value.length)
				m_value = new char[m_count];
			b.getChars(i, m_count, m_value, i);
		}
	}
	/**
	 * Growth is exact to the new count, so repeated appends copy the whole array each time.
	 */
	public void appendFromString(String b)
	{
		int i = 0,
			n = b.length();
		if (n > 0)
		{
			int oldCount = m_count;
			m_count = oldCount + n;
			if (m_count > m_value.length)
			{
				char[] old = new char[m_count];
				// Copies the whole old array, which also covers the first oldCount chars.
				for (int j = 0; j < m_value.length; j++)
					old[j] = m_value[j];
				m_value = old;
			}
			b.getChars(i, n, m_value, oldCount);
		}
	}
	/**
	 * If n is zero or negative, the buffer keeps its old content and count.
	 */
	public void setFromBuffer(char[] b, int pos, int n)
	{
		if (n > 0)
		{
			m_count = n;
			if (m_count > m_value.length)
				m_value = new char[m_count];
			for (int i = 0; i < n; i++)
				m_value[i] = b[pos + i];
		}
	}
	public void appendFromBuffer(char[] b, int pos, int n)
	{
		if (n > 0)
		{
			int oldCount = m_count;
			m_count += n;
			if (m_count > m_value.length)
			{
				char[] old = new char[m_count];
				for (int j = 0; j < m_value.length; j++)
					old[j] = m_value[j];
				m_value = old;
			}
			for (int i = 0; i < n; i++)
				m_value[oldCount + i] = b[pos + i];
		}
	}
	/**
	 * Returns the internal array itself; only the first getLength() chars are valid and later
	 * edits show through.
	 */
	public char[] toCharArray()
	{
		return m_value;
	}
	public int getLength()
	{
		return m_count;
	}
	/**
	 * Keeps the array for reuse.
	 */
	public void clear()
	{
		m_count = 0;
	}
   /**
     * Compare the content of this "my" instance to an "his" instance with regards to
     * ordering and the == operator.
     * @param his The his instance of BDSStringBuffer.
     * @return The value <code>0</code> if the this String is equal to the argument
     *      String; a value less than <code>0</code> if this String is lexicographically less
     *	    than the String argument; and a value greater than <code>0</code> if this String is lexicographically greater than the String
     *	    argument.
     */
    public int compareTo(Object his)
    {
    	BDSStringBuffer hisB = (BDSStringBuffer)his;
		int n = 0, i,
			m = Math.min(m_count, hisB.m_count);
		for (i = 0; i < m; i++)
		{
			// Char difference, so callers should rely only on the sign. For "ab" and "ac" it gives
			// -1.
			n = m_value[i] - hisB.m_value[i];
			if (n != 0)
				break;
		}
		if (n == 0)
			n = m_count - hisB.m_count;
		return n;
	}
    /**
     * Compare the content of this "my" instance to an "his" instance with regards to
     * ordering and the == operator.
     * @param his the other instance to equal test
     * @return <code>true</code> if they are equal and <code>false</code> otherwise.
     */
	public boolean equals(BDSStringBuffer his)
	{
		return compareTo(his) == 0;
	}
	public String toString()
	{
		String rs = "";
		for (int i = 0; i < m_count; i++)
			rs += m_value[i];
		return rs;
	}
	public void dataLoad(DataInput dataIn) throws IOException
	{
		// A non-negative length means one byte per char, a negative one full chars
		short n = dataIn.readShort();
		boolean ascii = n >= 0;
		if (!ascii)
			n = (short)-n;
		if (m_count < n)
			m_value = new char[n];
		// Trailing chars beyond the new count are left in the array but are not content.
		m_count = n;
		if (ascii)
		for (short i = 0; i < n; i++)
			m_value[i] = (char)dataIn.readByte();
		else
		for (short i = 0; i < n; i++)
			m_value[i] = dataIn.readChar();
	}
	public void dataSave(DataOutput dataOut) throws IOException
	{
		// Uses one byte per char only if every char is at most 0x7f, so writeByte loses no bits.
		boolean ascii = true;
		for (int i = 0; i < m_count; i++)
			if (m_value[i] > 0x7f)
			{
				ascii = false;
				break;
			}
		
		if (ascii)
		{
			// The count is written as a short, so the format holds up to 32767 chars. An empty
			// buffer writes 0 and loads back empty.
			dataOut.writeShort(m_count);
			for (int i = 0; i < m_count; i++)
				dataOut.writeByte(m_value[i]);
		}
		else
		{
			dataOut.writeShort(-m_count);
			for (int i = 0; i < m_count; i++)
				dataOut.writeChar(m_value[i]);
		}
	}
	/**
	 * Reuses the other buffer's array when it is big enough.
	 */
	public void copyToOther(Object o)
	{
		BDSStringBuffer other = (BDSStringBuffer)o;
		if (other.m_value.length < m_count)
			other.m_value = new char[m_count];
		System.arraycopy(m_value, 0, other.m_value, 0, m_count); 
		other.m_count = m_count;
 	} 
 	public Object duplicate()
 	{
 		BDSStringBuffer other = new BDSStringBuffer();
 		copyToOther(other);
		return other;
	}
	private char[] m_value;
	private int    m_count;
}
