package com.pelrivan.sys.xml.xdm;

import com.pelrivan.sys.util.Duplicatable;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.util.BXDocHandler;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Definition of an XML Data Model value. A value can be expressed in a number
 * of ways - for instance: simple value, XDM node value, or a sequence of
 * (simple or copmplex) values.
 * 
 */

public interface XDMValue extends Duplicatable {

	/**
	 * Public enumeration of XDMValue class ID's that can be returned by
	 * getKindId().
	 * 
	 * @see XDMValue#getKindId
	 */

	static final short XVK_XDMVALUE = (short) 99;
	/**
	 * Each value kind has its own ID, and getKindId() returns one of them, e.g. XVK_TEXTNODE for a
	 * text node.
	 */
	static final short XVK_SEQUENCE = (short) 100;
	static final short XVK_SIMPLEVALUE = (short) 101;
	static final short XVK_XDMNODE = (short) 102;
	static final short XVK_DOCNODE = (short) 103;
	static final short XVK_ELEMENTNODE = (short) 104;
	static final short XVK_ATTRIBUTENODE = (short) 105;
	static final short XVK_TEXTNODE = (short) 106;
	static final short XVK_COMMENTNODE = (short) 107;
	static final short XVK_PINODE = (short) 108;

	/**
	 * These are the getValue() modes. FIRST_VALUE restarts from the first value, NEXT_VALUE
	 * continues, and null marks the end.
	 */
	static final byte FIRST_VALUE = 1;
	static final byte NEXT_VALUE = 2;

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
	public int compareTo(XDMValue val, byte nMode);

	/**
	 * Return a duplicate of this XDM value
	 * 
	 * @return java.lang.Object
	 */
	public Object duplicate();

	/**
	 * Copy to an existing XDMValue. The caller is responsible for creating the
	 * 'other' object and disposing of it if necessary.
	 * 
	 * @param other
	 */
	public void copyToOther(XDMValue other);

	/**
	 * Express the XDMValue in string form.
	 * 
	 * @return java.lang.String
	 */
	public String toString();

	/**
	 * Express the XDMValue in string form into the supplied buffer.
	 * 
	 * @param strbuf
	 *            Buffer receiving the string form.
	 * @param bAppend
	 *            Append to the buffer instead of clearing it first.
	 */
	public void toStringBuffer(FlexStringBuffer strbuf, boolean bAppend);

	public int getTypeId();

	public short getKindId();

	public void save(DataOutputStream out);

	public void clear();

	public void recycle();

	/**
	 * Get an iterator for this XDMValue.
	 * 
	 * @return XDMIterator
	 */
	public XDMIterator getIterator();

	/**
	 * Return the first value.
	 * 
	 * @return XDMValue
	 */
	public XDMValue getFirstValue();

	/**
	 * typeId names the type the caller wants. An implementation may convert to it or return the
	 * value unchanged.
	 */
	public XDMValue getValue(byte valueType, int typeId);

	public int emitAll(int typeId, byte docLevel, BXDocHandler cb);


	public void dataSave(DataOutput dataOut) throws IOException;

	public void dataLoad(DataInput dataIn) throws IOException;

}
