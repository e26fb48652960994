/*
 * Executes a query string against a statement object kept in the workspace and registers the
 * resulting result set there, returning its new id through getResultSetId. Unlike the prepared
 * variant, the text to run is supplied with each job through setStatement, while the reference
 * only selects which statement object runs it.
 */
package com.pelrivan.goxmldb.server.job;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.common.DbObjectId;
import com.pelrivan.goxmldb.server.Job;
import com.pelrivan.goxmldb.server.Workspace;
import com.pelrivan.goxmldb.serverapi.GlobalStatement;
import com.pelrivan.goxmldb.serverapi.ServerResultSet;

/**
 * Job executing a given statement.
 */


public class ExecuteStatement extends Job {

    private DbObjectId statementRef;
    private DbObjectId resultsRef;
    private String statementStr;
    private short flags;

    public ExecuteStatement() {
    }

    public void process(Workspace workspace) {
        GlobalStatement stmt;
        ServerResultSet results;
        status = Job.OK;
        try {
            stmt = (GlobalStatement) workspace.getObject ( statementRef );
        } catch (XDBException e) {
            status = Job.NO_SUCH_OBJECT;
            failureMessage = e.getMessage();
            return;
        }
        try {
            // flags is passed through unchanged and is 0 when setFlags was never called.
            results = stmt.execute( statementStr , flags );
        } catch (XDBException e) {
            status = Job.NOT_OK;
            failureMessage = e.getMessage();
            return;
        }
        // resultsRef is assigned only on success; after either failure a new job still holds null
        // here.
        resultsRef = workspace.putObject ( results );
    }

    public void setStatementRef ( DbObjectId statementRef ) {
    this.statementRef = statementRef;
    }

    public void setStatement ( String statementStr ) {
    this.statementStr = statementStr;
    }

    public void setFlags ( short flags ) {
    this.flags = flags;
    }

    public DbObjectId getResultSetId () {
    return resultsRef;
    }

    /**
     * Equality compares only the statement text, so jobs running the same text on different
     * statement references or with different flags are equal.
     */
    public boolean equals (Object object) {
        if (statementStr.equals(((ExecuteStatement)object).statementStr)) {
            return true;
        } else {
            return false;
        }
    }
}
