/*
 * Builds a SortObject from a given SortObjectContext.
 */
package com.pelrivan.sys.util;

public interface SortObjectFactory {
	public SortObject	createSortObject( SortObjectContext ctx );
}
