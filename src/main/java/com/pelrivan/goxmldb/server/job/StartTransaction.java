package com.pelrivan.goxmldb.server.job;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.server.Job;
import com.pelrivan.goxmldb.server.Workspace;

/** Starts a transaction on the workspace. */
public class StartTransaction extends Job {

  public void process(Workspace ws) {
    // Success is assumed first; only an XDBException from begin downgrades it to failure.
    status = 1; // success
    try {
      ws.getGlobalTransaction().begin();
    } catch (XDBException xdbe) { 
      status = 2; // failure
      failureMessage = xdbe.getMessage();
    }
  }
}
