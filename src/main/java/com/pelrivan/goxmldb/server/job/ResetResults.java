/*
 * Moves the cursor of a stored result set back before its first entry by calling beforeFirst, so
 * that later reads start again from the beginning. An unknown reference gives NO_SUCH_OBJECT,
 * while an error from beforeFirst gives NOT_OK.
 */
package com.pelrivan.goxmldb.server.job;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.common.DbObjectId;
import com.pelrivan.goxmldb.server.Job;
import com.pelrivan.goxmldb.server.Workspace;
import com.pelrivan.goxmldb.serverapi.ServerResultSet;

/**
 * Job resetting the cursor of a result set to the start of the collection
 */


public class ResetResults extends Job {

    private DbObjectId rsRef;

    public ResetResults () {
    }

    public void process(Workspace workspace) {
        ServerResultSet results;
        status = Job.OK;
        try {
            results = (ServerResultSet) workspace.getObject ( rsRef );
        } catch (XDBException e) {
            status = Job.NO_SUCH_OBJECT;
            failureMessage = e.getMessage();
            return;
        }
        try {
            results. beforeFirst();
        } catch (XDBException e) {
            status = Job.NOT_OK;
            failureMessage = e.getMessage();
        }
    }

    public void setResultSet ( DbObjectId rsRef ) {
    this.rsRef = rsRef;
    }
}
