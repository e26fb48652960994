package com.pelrivan.goxmldb.server.protocol;

import com.pelrivan.goxmldb.server.Request;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Each call wraps the given streams in a new GodbRequest; nothing is shared between calls.
 */
public class RequestFactory {
  /** Returns a protocol-specific Request object. */
  public static final Request makeRequest(String type, DataInputStream in,
                                          DataOutputStream out) {
    // The type is ignored; the Request implementation is always GodbRequest.
    return new GodbRequest(in, out);
  }
}
