package com.pelrivan.goxmldb.server.job;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.server.Job;
import com.pelrivan.goxmldb.server.Workspace;
import com.pelrivan.goxmldb.util.ErrMsg;

public class Shutdown extends Job {

  public void process(Workspace ws) throws XDBException {
    // Status is set before the throw, so a caller catching it still sees 1.
    status = Job.OK; // success
    // Shutdown is signalled to the caller by this exception
    throw new XDBException (XDBException.EC_Disconnect, ErrMsg.MID_AttemptingShutdown);
  }
}
