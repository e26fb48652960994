/*
 * Lets an object save itself to, load itself from, and size itself within a CacheStream.
 */
package com.pelrivan.streamstore.pagemanager;

import java.io.IOException;

public interface CacheStreamable {

	void load(CacheStream src)  throws IOException;

	void save(CacheStream dest) throws IOException;

	int calcPersistSize();
}
