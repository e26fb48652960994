package com.pelrivan.sys.util;

/**
 * Objects that can be streamed to a DataOutput and read from a DataInput,
 * compared to other objects, and duplicated.
 */
public interface AObject extends DataStreamable, Comparable, Duplicatable 
{
}
