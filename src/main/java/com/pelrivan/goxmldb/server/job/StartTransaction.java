/*
 * Begins the workspace's global transaction; the status starts as OK and becomes NOT_OK, with the
 * exception message, if begin throws.
 */
package com.pelrivan.goxmldb.server.job;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.server.Job;
import com.pelrivan.goxmldb.server.Workspace;

/** Starts a transaction on the workspace. */
public class StartTransaction extends Job {

  public void process(Workspace ws) {
    status = Job.OK; // success
    try {
      ws.getGlobalTransaction().begin();
    } catch (XDBException xdbe) { 
      status = Job.NOT_OK; // failure
      failureMessage = xdbe.getMessage();
    }
  }
}
