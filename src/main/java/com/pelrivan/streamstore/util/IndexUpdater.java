/*
 * Callbacks that remove, add or update the index entries pointing at the record identified by a
 * StreamId.
 */
package com.pelrivan.streamstore.util;

import com.pelrivan.streamstore.StreamId;

public interface IndexUpdater
{
	public void deleteIndexEntries(StreamId sid)
		throws Exception;

	public void addIndexEntries(StreamId sid)
		throws Exception;

        public boolean updateIndexEntries(StreamId sid)
		throws Exception;
}
