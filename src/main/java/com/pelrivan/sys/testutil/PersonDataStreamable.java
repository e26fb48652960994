/*
 * Holds a name and a telephone-number string as a sortable, streamable test record. dataSave
 * writes both strings with writeUTF, name first, and dataLoad reads them back in the same order.
 * The static factories build values such as "name3" and "telNum7", picking indexes from a shared
 * Random with a fixed seed, so every run produces the same sequence.
 */
package com.pelrivan.sys.testutil;

import com.pelrivan.sys.util.SortObject;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Random;

public class PersonDataStreamable
	implements SortObject, com.pelrivan.sys.util.Comparable
{
    public PersonDataStreamable()
    {
    }
	public PersonDataStreamable(String name, String telNum)
	{
		m_name = name;
		m_telNum = telNum;
	}
    public void dataLoad( DataInput dataInput )
        throws IOException
    {
        // Reading the fields in a different order from dataSave would swap them. A record built
        // with the no-argument constructor has null fields, and writeUTF throws
        // NullPointerException on them.
        m_name = dataInput.readUTF();
		m_telNum = dataInput.readUTF();
    }

    public void dataSave( DataOutput dataOutput )
        throws IOException
    {
        dataOutput.writeUTF(m_name);
        dataOutput.writeUTF(m_telNum);
    }
    public void close()
    {
    }

	 /**
	  * Compares this Comparable to the specified Comparable.
	  * @param o object.
	  * @return A negative integer, zero, or a positive integer as this
	  * object is less than, equal to, or greater than the specified object.
	  * @throws ClassCastException if the specified object's type prevents it
	  * from being compared to this Object
	  */
	 public int compareTo(Object o)
	 {
		 PersonDataStreamable other = (PersonDataStreamable)o;
		 String leftAll  = new StringBuffer().append(m_name).append(m_telNum).toString();
		 String rightAll  = new StringBuffer().append(other.m_name).append(other.m_telNum).toString();
		 // The two strings are joined and compared as text, so ("ab","c") equals ("a","bc").
		 // "name10" also sorts before "name9".
		 return leftAll.compareTo(rightAll);
	 }
    /**
     * Because it takes a PersonDataStreamable rather than Object, this overloads equals(Object)
     * instead of overriding it.
     */
    public boolean equals(PersonDataStreamable other)
    {
        return compareTo(other) == 0;
    }
	 public String toString()
	 {
		 String str = new StringBuffer().append(m_name).append(", ").
						 toString();
		 return new StringBuffer().append(str).append(m_telNum).toString();
	 }
    public static PersonDataStreamable createStandardPerson(int nameIndex, int telNumIndex)
    {
		 String name = new StringBuffer().append(NAME_PREFIX).append(nameIndex).toString();
		 String telNum = new StringBuffer().append(TELNUM_PREFIX).append(telNumIndex).toString();
        return new PersonDataStreamable(name, telNum);
    }
    public static PersonDataStreamable createStandardPerson(int index)
    {
        return createStandardPerson(index, index);
    }
    public static PersonDataStreamable createRandomPerson(int maxIndex)
    {
        // nextDouble lies in [0,1), so with maxIndex 10 each index falls in 0..9. The name and
        // number indexes are drawn separately.
        int nameIndex = (int)(maxIndex * cm_random.nextDouble());
        int telNumIndex = (int)(maxIndex * cm_random.nextDouble());
        return createStandardPerson(nameIndex, telNumIndex);
    }
    public static PersonDataStreamable createRandomEvenPerson(int maxIndex)
    {
        int index = (int)(maxIndex * cm_random.nextDouble());
        return createStandardPerson(index);
    }
	 public String m_name = null;
	 public String m_telNum = null;
 	 private static final String NAME_PREFIX = "name";
	 private static final String TELNUM_PREFIX = "telNum";
    private static Random cm_random = new Random(0);
}
