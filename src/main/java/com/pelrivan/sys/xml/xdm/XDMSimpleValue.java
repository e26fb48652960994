package com.pelrivan.sys.xml.xdm;

import com.pelrivan.sys.util.Duplicatable;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.util.Key;
import com.pelrivan.sys.util.KeyNeeded;
import com.pelrivan.sys.util.SortObject;
import com.pelrivan.sys.xml.util.BXDocHandler;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SimpleValue - basic class for all XDM simple values.
 * 
 * @see com.pelrivan.sys.xml.schema.XmlBaseType
 */

public abstract class XDMSimpleValue implements XDMValue, Duplicatable,
		SortObject, Key, KeyNeeded {

	/**
	 * Data members
	 */
	protected int m_typeId = 0; // type id
	/**
	 * Cleared by getValue() once this value has been handed out; FIRST_VALUE sets it again, so the
	 * value yields itself once per pass.
	 */
	protected boolean m_bReadyToEmit = true; // value is available - used by
												// getValue()

	protected byte m_flags; // various flag bits:

	/**
	 * Constants
	 */
	static final int SVF_KEYNEEDED = 1; // this value is part of a sort key and
										// we need to save it

	public XDMSimpleValue() {
		m_typeId = 0;
		m_bReadyToEmit = true;
		m_flags = 0;
	}

	/**
	 * Compare the calling value with another XDMValue using the collating mode
	 * supplied.
	 * 
	 * @param val
	 *            XDMValue to be compared with the current value.
	 * @param nMode
	 *            Collation mode.
	 * @return int
	 */
	public abstract int compareTo(XDMValue val, byte nMode);

	public abstract int compareTo(Object obj);

	public abstract Object duplicate();

	public abstract String toString();

	public abstract void toStringBuffer(FlexStringBuffer strbuf,
			boolean bAppend);

	public abstract int getTypeId();

	public short getKindId() {
		return XVK_SIMPLEVALUE;
	}

	public abstract void save(DataOutputStream out);

	public abstract void clear();

	public abstract void recycle();

	/**
	 * A simple value is a single item with nothing to iterate; callers step through it with
	 * getValue() instead.
	 */
	public XDMIterator getIterator() {
		return null;
	}

	public XDMValue getFirstValue() {
		return this;
	}

	/**
	 * A pass starts with FIRST_VALUE and returns this value, and later calls return null until the
	 * next FIRST_VALUE. Because the flag starts true, a first call with NEXT_VALUE also returns
	 * this value.
	 */
	public XDMValue getValue(byte valueType, int typeId) {
		if (valueType == FIRST_VALUE)
			m_bReadyToEmit = true;
		if (m_bReadyToEmit) {
			m_bReadyToEmit = false;
			return this; // FIXME should support conversion and
									// validation using 'typeId'
		}
		return null;
	}

	public abstract int emitAll(int nTypeId, byte docLevel, BXDocHandler cb);

	// ---------------------------------------------------------------------------

	public void dataSave(DataOutput dataOut) throws IOException {
		{
			String msg = "XDMSimpleValue.dataSave() NYI !!!";
			System.out.println(msg);
		}
	}

	public void dataLoad(DataInput dataIn) throws IOException {
		{
			String msg = "XDMSimpleValue.dataLoad() NYI !!!";
			System.out.println(msg);
		}
	}

	public void close() throws IOException {
		{
			String msg = "XDMSimpleValue.close() NYI !!!";
			System.out.println(msg);
		}
	}

	// ---------------------------------------------------------------------------

	public abstract void dataSaveKey(Object obj, DataOutput dataOut)
			throws IOException;

	public abstract void dataLoadKey(Object obj, DataInput dataIn)
			throws IOException;

	// KeyNeeded interface.
	/*****************************************************************************************************************
	 * com.pelrivan.sys.util.KeyNeeded interface:
	 *****************************************************************************************************************/
	public void setNeeded(boolean flag) {
		// Only the SVF_KEYNEEDED bit changes and other bits in m_flags are kept. With m_flags = 3,
		// setNeeded(false) leaves 2.
		if (flag)
			m_flags |= SVF_KEYNEEDED;
		else
			m_flags &= ~SVF_KEYNEEDED;
	}

	public boolean isNeeded() {
		return ((m_flags & SVF_KEYNEEDED) != 0);
	}

	// ---------------------------------------------------------------------------

	/**
	 * Copy to an existing XDMValue. The caller is responsible for creating the
	 * 'other' object and disposing of it if necessary.
	 * 
	 * @param other
	 */
	public abstract void copyToOther(XDMValue other);

}
