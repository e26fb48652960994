package com.pelrivan.sys.util;

/**
 * An object that can be streamed and sorted.
 */
public interface SortObject extends DataStreamable, Closeable
{
}
