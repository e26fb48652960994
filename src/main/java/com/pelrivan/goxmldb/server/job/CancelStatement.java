/*
 * Asks a session to cancel one of its statements and records whether that happened. The session is
 * found by number through the static Workspace.getSession, not through the workspace passed to
 * process, so the id set by setSessionId chooses the target; getCancelled reports the boolean the
 * cancel call returned.
 */
package com.pelrivan.goxmldb.server.job;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.common.DbObjectId;
import com.pelrivan.goxmldb.server.Job;
import com.pelrivan.goxmldb.server.Workspace;

/**
 * Job of cancelling a statement, if it is currently executing.
 */


public class CancelStatement extends Job {

    private DbObjectId statementRef;
    private int sessionId;
    private boolean cancelDone;

    public CancelStatement () {
    }

    public void process(Workspace workspace) {
        status = Job.OK;
        try {
            // When getSession or cancelStatement throws, cancelDone is not assigned, so a new job
            // reports false from getCancelled.
            cancelDone = Workspace.getSession (sessionId).cancelStatement ( statementRef );
        } catch (XDBException e) {
            status = Job.NOT_OK;
            failureMessage = e.getMessage();
        }
    }

    public void setStatementRef ( DbObjectId statementRef ) {
    this.statementRef = statementRef;
    }

    public void setSessionId ( int sessionId ) {
    this.sessionId = sessionId;
    }

    public boolean getCancelled () {
    return cancelDone;
    }

    /**
     * Two cancel jobs compare equal only when both the statement reference and the session id
     * match.
     */
    public boolean equals (Object object) {
        if ((statementRef.equals(((CancelStatement)object).statementRef))&&
        (sessionId==((CancelStatement)object).sessionId)) {
            return true;
        } else {
            return false;
        }
    }
}
