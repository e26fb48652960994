/*
 * Drops a result set from the workspace's object table by its reference; nothing is called on the
 * result set itself, and a reference the workspace does not hold yields NO_SUCH_OBJECT.
 */
package com.pelrivan.goxmldb.server.job;

import com.pelrivan.goxmldb.common.DbObjectId;
import com.pelrivan.goxmldb.server.Job;
import com.pelrivan.goxmldb.server.Workspace;

/**
 * Job of closing a result set. It is uneventful.
 */


public class CloseResultSet extends Job {

    private DbObjectId rsRef;

    public CloseResultSet () {
    }

    public void process(Workspace workspace) {
        status = Job.OK;
        if (!(workspace.removeObject(rsRef))) {
            status = Job.NO_SUCH_OBJECT;
        }
    }

    public void setResultSetRef ( DbObjectId rsRef ) {
    this.rsRef = rsRef;
    }

    /**
     * Equality rests on the result set reference alone.
     */
    public boolean equals (Object object) {
        if (rsRef.equals(((CloseResultSet)object).rsRef)) {
            return true;
        } else {
            return false;
        }
    }
}
