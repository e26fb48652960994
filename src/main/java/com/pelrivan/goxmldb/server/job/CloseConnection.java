package com.pelrivan.goxmldb.server.job;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.server.Job;
import com.pelrivan.goxmldb.server.Workspace;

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
        status = 1;
        throw new XDBException ( 123,
            1306 );
    }
}
