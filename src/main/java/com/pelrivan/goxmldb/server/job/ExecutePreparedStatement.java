/*
 * Runs a statement previously prepared and stored in the workspace, then stores the produced
 * result set back in the workspace so later jobs can read it by id. The statement reference and
 * flags come from the setters, and getResultSetId hands back the new id once process has finished.
 */
package com.pelrivan.goxmldb.server.job;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.common.DbObjectId;
import com.pelrivan.goxmldb.server.Job;
import com.pelrivan.goxmldb.server.Workspace;
import com.pelrivan.goxmldb.serverapi.GlobalPreparedStmt;
import com.pelrivan.goxmldb.serverapi.ServerResultSet;

/**
 * Job executing a given prepared statement.
 */


public class ExecutePreparedStatement extends Job {

    private DbObjectId statementRef;
    private DbObjectId resultsRef;
    private short flags;

    public ExecutePreparedStatement () {
    }

    public void process(Workspace workspace) {
        GlobalPreparedStmt stmt;
        ServerResultSet results;
        status = Job.OK;
        try {
            // The stored object is cast to GlobalPreparedStmt, so the reference must point at a
            // prepared statement rather than a plain one.
            stmt = (GlobalPreparedStmt) workspace.getObject ( statementRef );
        } catch (XDBException e) {
            status = Job.NO_SUCH_OBJECT;
            failureMessage = e.getMessage();
            return;
        }
        try {
            results = stmt.execute( flags );
        } catch (XDBException e) {
            status = Job.NOT_OK;
            failureMessage = e.getMessage();
            return;
        }
        // resultsRef is assigned only when both steps succeed; otherwise a new job returns null
        // from getResultSetId.
        resultsRef = workspace.putObject ( results );
    }

    public void setStatementRef ( DbObjectId statementRef ) {
    this.statementRef = statementRef;
    }

    public void setFlags ( short flags ) {
    this.flags = flags;
    }

    public DbObjectId getResultSetId () {
    return resultsRef;
    }

    /**
     * Equality compares only the statement reference and ignores the flags.
     */
    public boolean equals (Object object) {
        if (statementRef.equals(((ExecutePreparedStatement)object).statementRef)) {
            return true;
        } else {
            return false;
        }
    }
}
