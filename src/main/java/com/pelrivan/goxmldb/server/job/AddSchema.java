/*
 * Registers a new schema with the server's schema manager for a client request. Callers fill the
 * five fields through the setters, then process looks up the schema manager from the workspace's
 * server configuration and passes the values through unchanged. The outcome is reported through
 * the inherited status and failureMessage fields rather than by throwing.
 */
package com.pelrivan.goxmldb.server.job;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.server.Job;
import com.pelrivan.goxmldb.server.Workspace;
import com.pelrivan.goxmldb.serverapi.SrvSchemaMgr;

/**
 * Job of adding a schema to the server
 */


public class AddSchema extends Job {

    private String name;
    private String ext;
    private String targetUri;
    private String originalLoc;
    private String schemaText;

    public AddSchema () {
    }

    public void process(Workspace workspace) {
        SrvSchemaMgr schemaMgr;
        // Status starts as OK and is overwritten only if one of the two steps below fails.
        status = Job.OK;
        try {
            schemaMgr = workspace.getServerConfigMgr().getSchemaMgr();
        } catch (XDBException e) {
            // Failing to reach the schema manager is reported as NO_SUCH_OBJECT, separate from the
            // NOT_OK used when the add itself fails, and returns early because there is no manager
            // to call.
            status = Job.NO_SUCH_OBJECT;
            failureMessage = e.getMessage();
            return;
        }
        try {
            schemaMgr.addSchema (name,
                                 ext,
                                 targetUri,
                                 originalLoc,
                                 schemaText);
        } catch (XDBException e) {
            status = Job.NOT_OK;
            failureMessage = e.getMessage();
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setTargetUri(String targetUri) {
        this.targetUri = targetUri;
    }

    public void setOriginalLoc(String originalLoc) {
        this.originalLoc = originalLoc;
    }

    public void setSchemaText(String schemaText) {
        this.schemaText = schemaText;
    }

}
