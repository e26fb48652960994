package com.pelrivan.goxmldb.server.job;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.server.Job;
import com.pelrivan.goxmldb.server.Workspace;

/** Rolls back the open transaction on the workspace. */
public class Rollback extends Job {

  public void process(Workspace ws) {
    // Success is assumed first; only an XDBException from rollback downgrades it to failure.
    status = Job.OK; // success
    try {
      ws.getGlobalTransaction().rollback();
    } catch (XDBException xdbe) { 
      status = Job.NOT_OK; // failure
      failureMessage = xdbe.getMessage();
    }
  }
}
