package com.pelrivan.streamstore;

/**
 * Storeable interface for objects that save themselves to and load themselves from a <code>StreamStore</code>.
 */

interface Storeable {

	/**
	 * Must save itself to the stream identified by strmId.
	 */
	void save(StreamStore strmStore, StreamId strmId);

	/**
	 * Must load itself from the stream identified by strmId.
	 */
	void load(StreamStore strmStore, StreamId strmId);

}
