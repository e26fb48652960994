/*
 * Removes the schema named through setName from the server's schema manager. As in the add job,
 * failing to obtain the manager is reported as NO_SUCH_OBJECT and a failure of the removal itself
 * as NOT_OK, each with the exception message.
 */
package com.pelrivan.goxmldb.server.job;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.server.Job;
import com.pelrivan.goxmldb.server.Workspace;
import com.pelrivan.goxmldb.serverapi.SrvSchemaMgr;

/**
 * Job of removing a schema from the server
 */


public class RemoveSchema extends Job {

    private String name;

    public RemoveSchema () {
    }

    public void process(Workspace workspace) {
        SrvSchemaMgr schemaMgr;
        status = Job.OK;
        try {
            schemaMgr = workspace.getServerConfigMgr().getSchemaMgr();
        } catch (XDBException e) {
            status = Job.NO_SUCH_OBJECT;
            failureMessage = e.getMessage();
            return;
        }
        try {
            schemaMgr.removeSchema (name);
        } catch (XDBException e) {
            status = Job.NOT_OK;
            failureMessage = e.getMessage();
        }
    }

    public void setName(String name) {
        this.name = name;
    }
}
