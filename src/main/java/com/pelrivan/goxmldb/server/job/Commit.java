/*
 * Commits the workspace's global transaction, setting OK on success or NOT_OK with the exception
 * message on failure.
 */
package com.pelrivan.goxmldb.server.job;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.server.Job;
import com.pelrivan.goxmldb.server.Workspace;

/**
 * Job of committing the current transaction.
 */


public class Commit extends Job {
    public Commit() {
    }

    public void process(Workspace workspace) {
        try {
            workspace.getGlobalTransaction().commit();
            // Status is set only after commit returns, so a failed commit cannot leave it OK.
            status = Job.OK;
        } catch (XDBException e) {
            status = Job.NOT_OK;
        failureMessage = e.getMessage ();
        }
    }
}
