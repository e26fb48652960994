/*
 * Creates a fresh, unconnected GodbSession on every call; callers must connect it.
 */
package com.pelrivan.goxmldb.client.protocol;

import com.pelrivan.goxmldb.client.Session;

public class SessionFactory {
	public static final Session makeSession(String url) {
		return new GodbSession();
	}
}
