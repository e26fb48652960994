/*
 * Prepares a statement text within the workspace's global transaction and stores the prepared
 * statement in the workspace, returning the new reference through getId for later execution jobs.
 * If preparation fails, status is NOT_OK and nothing is stored.
 */
package com.pelrivan.goxmldb.server.job;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.common.DbObjectId;
import com.pelrivan.goxmldb.server.Job;
import com.pelrivan.goxmldb.server.Workspace;
import com.pelrivan.goxmldb.serverapi.GlobalPreparedStmt;

/**
 * Job of preparing a statement, and putting it in the workspace.
 */


public class PrepareStatement extends Job {

    private DbObjectId statementRef;
    private String statement;

    public PrepareStatement() {
    }

    public void process(Workspace workspace) {
        GlobalPreparedStmt stmt;
        status = Job.OK;

        try {
            stmt = workspace.getGlobalTransaction().prepareStatement ( statement );
        } catch (XDBException e) {
            status = Job.NOT_OK;
        failureMessage = e.getMessage ();
            return;
        }
        // statementRef is assigned only here, so getId returns null for a new job whose
        // preparation failed.
        statementRef = workspace.putObject ( stmt );
    }

    public void setStatement(String statement) {
        this.statement = statement;
    }

    public DbObjectId getId () {
    return statementRef;
    }

    /**
     * Equality rests on the statement text only.
     */
    public boolean equals (Object object) {
        if (statement.equals(((PrepareStatement)object).statement)) {
            return true;
        } else {
            return false;
        }
    }
}
