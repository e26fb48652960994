/*
 * Declares one close operation that may fail with IOException.
 */
package com.pelrivan.sys.util;

import java.io.IOException;

public interface Closeable {
  public void close () throws IOException;
}
