/*
 * Asks the workspace's global transaction whether it is open and keeps the answer for getActive.
 */
package com.pelrivan.goxmldb.server.job;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.server.Job;
import com.pelrivan.goxmldb.server.Workspace;

/** Determines whether a transaction is open in the workspace. */
public class TransactionActive extends Job {

  /**
   * Stays false when isActive throws, so callers should check for NOT_OK status before trusting
   * it.
   */
  private boolean active;

  public void process(Workspace ws) {
    status = Job.OK; // success

    try {
      active = ws.getGlobalTransaction().isActive();
    } catch (XDBException xdbe) { 
      status = Job.NOT_OK; // failure
      failureMessage = xdbe.getMessage();
    }
  } 

  public boolean getActive() {
    return active;
  }
}
