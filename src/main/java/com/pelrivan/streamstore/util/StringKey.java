/*
 * String-valued key that saves and loads itself with writeUTF and readUTF, orders keys by
 * String.compareTo, and carries a separate nil flag that getValue checks.
 */
package com.pelrivan.streamstore.util;

import com.pelrivan.sys.util.Key;
import com.pelrivan.sys.util.NilException;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class StringKey implements Key {
	
	private String m_keyValue;
	/**
	 * 1 means nil and any other value means not nil; the flag is neither saved nor loaded, so a
	 * loaded key keeps whatever flag it already had.
	 */
	private byte m_isNil;

	//constructors

	public StringKey() {
	}

	public StringKey(String keyValue) {
		setValue(keyValue);
	}

	public void dataSaveKey(Object context, DataOutput out) throws IOException {
		out.writeUTF(m_keyValue);
	}

	public void dataLoadKey(Object context, DataInput in) throws IOException {
		m_keyValue = in.readUTF();
	}

	/**
	 * Throws ClassCastException for an argument that is not a StringKey.
	 */
	public int compareTo(Object obj) {
		StringKey other = (StringKey) obj;
		
		return m_keyValue.compareTo(other.m_keyValue);
	}

	//functionality

	public String getValue() throws NilException {
		if (isNil()) {
			throw new NilException();
		}
		
		return m_keyValue;
	}

	public void setValue(String keyValue) {
		m_keyValue = keyValue;
	}
	
	public Object duplicate() {
		StringKey copy = new StringKey(m_keyValue);
		copy.m_isNil = m_isNil;
		return copy;
	}
	
	public String toString() {
		return new String(m_keyValue);
	}
	
	public boolean isNil() {
		return (m_isNil == 1);
	}
	
	public void setNil(boolean isNil) {
		if (isNil) {
			m_isNil = 1;
		} else {
			m_isNil = 0;
		}
	}

}
