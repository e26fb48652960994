/*
 * Closes a statement held in the workspace: it fetches the object by reference, removes it from
 * the workspace, and calls close only when that removal succeeds. A failed fetch or removal gives
 * NO_SUCH_OBJECT, while a failure inside close gives NOT_OK.
 */
package com.pelrivan.goxmldb.server.job;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.common.DbObjectId;
import com.pelrivan.goxmldb.server.Job;
import com.pelrivan.goxmldb.server.Workspace;
import com.pelrivan.goxmldb.serverapi.GenericGlobStmt;

/**
 * Job of closing an existing statement.
 */


public class CloseStatement extends Job {

    private DbObjectId statementRef;

    public CloseStatement () {
    }

    public void process(Workspace workspace) {
        GenericGlobStmt stmt;
        status = Job.OK;

        try {
            stmt = (GenericGlobStmt) workspace.getObject ( statementRef );
        } catch (XDBException e) {
            status = Job.NO_SUCH_OBJECT;
            failureMessage = e.getMessage();
            return;
        }
        // Removal is checked before closing; if it returns false even though the fetch just
        // succeeded, the entry vanished in between, so close is skipped and the job reports the
        // object as missing.
        if (workspace.removeObject(statementRef)) {
            try {
            stmt.close ();
            } catch (XDBException e) {
                status = Job.NOT_OK;
                failureMessage = e.getMessage();
            }
        } else {
            status = Job.NO_SUCH_OBJECT;
            failureMessage = "Object disappeared between access and removal";
        }
    }

    public void setStatementRef ( DbObjectId statementRef ) {
        this.statementRef = statementRef;
    }

    public boolean equals (Object object) {
        if (statementRef.equals(((CloseStatement)object).statementRef)) {
            return true;
        } else {
            return false;
        }
    }
}
