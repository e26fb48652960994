/*
 * Streamable context that SortObjectFactory.createSortObject receives to build sort objects.
 */
package com.pelrivan.sys.util;

public interface SortObjectContext extends DataStreamable
{
}
