/*
 * Declares a full-text index's name, its owning root, and its deletion.
 */
package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.sys.util.AccessDeniedException;

import java.io.IOException;

public interface FTIndex {
	public abstract String getName();

	public abstract Root getRoot();

	public abstract void delete() throws AccessDeniedException, IOException;
}
