package com.pelrivan.goxmldb.server.job;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.server.Job;
import com.pelrivan.goxmldb.server.Workspace;
import com.pelrivan.goxmldb.util.ErrMsg;

/**
 * Job performing the closing of a connection.
 */


public class CloseConnection extends Job {

    public CloseConnection () {
    }

    /**
     * This always throws after setting status to 1, so callers get the XDBException rather than a
     * status.
     */
    public void process(Workspace workspace) throws XDBException {
        // This one is just a placeholder
        status = Job.OK;
        throw new XDBException ( XDBException.EC_Disconnect,
            ErrMsg.MID_Disconnecting );
    }
}
