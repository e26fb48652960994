package com.pelrivan.goxmldb.server.job;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.common.DbObjectId;
import com.pelrivan.goxmldb.server.Job;
import com.pelrivan.goxmldb.server.Workspace;
import com.pelrivan.goxmldb.serverapi.GlobalStatement;

/**
 * This job handles the creation of a new global statement.
 * <p>
 * The statement is put in the workspace, and its Id will be used
 * in further requests to refer to it.
 */


public class CreateStatement extends Job {

    private DbObjectId xsRef;

    public CreateStatement() {
    }

    /**
     * The new statement is stored in the workspace. The returned id is what later requests use to
     * refer to it.
     */
    public void process(Workspace workspace) {
        GlobalStatement stmt;
        status = Job.OK;

        try {
            stmt = workspace.getGlobalTransaction().createGlobalStatement();
        } catch (XDBException e) {
            status = Job.NOT_OK;
        failureMessage = e.getMessage ();
            return;
        }
        xsRef = workspace.putObject (stmt);
    }

    /**
     * Null unless process succeeded. It stays null when creation failed with status 2.
     */
    public DbObjectId getId () {
    return xsRef;
    }
}
