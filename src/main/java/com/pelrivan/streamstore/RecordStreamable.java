package com.pelrivan.streamstore;

import java.io.IOException;

/**
 * interface that must be implemented to allow streaming into and out of a <code>StreamRecord</code>.
 *@see StreamRecord
 */

public interface RecordStreamable {

	/**
	 * load reads back what save wrote, so both must handle the same fields in the same order.
	 */
	public void save(StreamRecord strmRec) throws IOException;
	public void load(StreamRecord strmRec) throws IOException;
}
