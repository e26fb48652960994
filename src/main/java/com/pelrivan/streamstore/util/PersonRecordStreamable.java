/*
 * A standalone person value with name, telephone number and address that can be written to and
 * read from a StreamRecord, with factories for random and numbered test instances. It has no index
 * handling or persistence state of its own. save and load both seek to the start of the record
 * first, so the three UTF strings are rewritten or reread from offset zero.
 */
package com.pelrivan.streamstore.util;

import com.pelrivan.streamstore.RecordStreamable;
import com.pelrivan.streamstore.StreamRecord;
import com.pelrivan.sys.util.PositionOrigin;
import com.pelrivan.sys.util.StringUtil;

import java.io.IOException;
import java.util.Random;

public class PersonRecordStreamable implements RecordStreamable
{
	public PersonRecordStreamable()
	{
	}

	public PersonRecordStreamable(String name, String telNum)
	{
		m_name = name;
		m_telNum = telNum;
	}

	public static PersonRecordStreamable getRandomInstance(int maxLength)
	{
		// Strings come from a shared Random with the fixed seed 512, so each fresh run produces
		// the same sequence of instances.
		String name = StringUtil.getRandomString(cm_random, maxLength);
		String telNum = StringUtil.getRandomString(cm_random, maxLength);

		return new PersonRecordStreamable(name, telNum);
	}

	public static PersonRecordStreamable createStandardPerson(int index)
	{
		// Index 3 gives "name 3" and "telNum 3"; the address stays "fixed address".
		String name = "name " + index;
		String telNum = "telNum " + index;

		return new PersonRecordStreamable(name, telNum);
	}

	public static PersonRecordStreamable createStandardPerson(int index,
                                         int occurrence)
	{                                        
		String name = "name " + index + " " + occurrence;
		String telNum = "telNum " + index + " " + occurrence;

		return new PersonRecordStreamable(name, telNum);
	}
        
        public PersonRecordStreamable updateStandardPerson(int index,
                                         int occurrence)
        {
		// Mutates the fields and returns this, so calls can be chained.
		m_name = "name " + index + " " + occurrence;
		m_telNum = "telNum " + index + " " + occurrence;

            return (this);
    }

	public void load(StreamRecord streamRecord)
		throws IOException
	{
                //  Position at the start of the record.
                //
		streamRecord.seek(PositionOrigin.START, 0);

		// Same order as save: name, telephone number, address.
		m_name = streamRecord.readUTF();
		m_telNum = streamRecord.readUTF();
                m_address = streamRecord.readUTF();
	}

	public void save(StreamRecord streamRecord)
		throws IOException
	{
                //  Position at the start of the record.
                //
		streamRecord.seek(PositionOrigin.START, 0);

		streamRecord.writeUTF(m_name);
		streamRecord.writeUTF(m_telNum);
                streamRecord.writeUTF(m_address);
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();

		sb.append("[");
		sb.append(m_name); sb.append(", ");
		sb.append(m_telNum); sb.append(", ");
                sb.append(m_address);
		sb.append("]");

		return sb.toString();
	}

	public boolean equals(PersonRecordStreamable other)
	{
		// Compares the three fields by string equality; a null field on this object throws a
		// NullPointerException.
		return (m_name.equals(other.m_name) &&
			m_telNum.equals(other.m_telNum) &&
                        m_address.equals(other.m_address));
	}

	public String m_name = null;
	public String m_telNum = null;
        public String m_address = "fixed address";

	private static Random cm_random = new Random(512);	
}
