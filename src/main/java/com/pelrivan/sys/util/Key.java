/*
 * Defines keys that compare, copy themselves through duplicate, and write or read a key object to
 * or from a data stream.
 */
package com.pelrivan.sys.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Key extends Comparable, Duplicatable {

	public void dataSaveKey(Object aKey, DataOutput aOutput) throws IOException;
	public void dataLoadKey(Object aKey, DataInput aInput) throws IOException;
	public int compareTo(Object aOther);
	public Object duplicate();

}
