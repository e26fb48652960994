/*
 * Returns the workspace session id as a token; the constructor that takes a workspace runs process
 * at once, so getToken needs no separate call.
 */
package com.pelrivan.goxmldb.server.job;

import com.pelrivan.goxmldb.server.Job;
import com.pelrivan.goxmldb.server.Workspace;

public class TokenRequest extends Job {

  private int token;


  public TokenRequest() {
  }


  public TokenRequest(Workspace ws) {
	  process(ws);
  }


  public void process(Workspace ws) {
    this.token = ws.getSessionId();
    this.status = Job.OK; // success
  }

  public int getToken () {
    return this.token;
  }
}
