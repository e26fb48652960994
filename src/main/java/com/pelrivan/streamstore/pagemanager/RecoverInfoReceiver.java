/*
 * Receives recovered items one at a time through collect_T, which may throw IOException.
 */
package com.pelrivan.streamstore.pagemanager;

import java.io.IOException;

interface RecoverInfoReceiver {
  void collect_T(Object obj) throws IOException;
}
