/*
 * Copies the stored text of one named schema into a buffer that getSchemaText returns. process
 * first obtains the schema manager, reporting NO_SUCH_OBJECT if that fails, and then asks it for
 * the text of the name set by setName, reporting NOT_OK if that request fails.
 */
package com.pelrivan.goxmldb.server.job;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.server.Job;
import com.pelrivan.goxmldb.server.Workspace;
import com.pelrivan.goxmldb.serverapi.SrvSchemaMgr;
import com.pelrivan.sys.util.FlexStringBuffer;

/**
 * Job of obtaining the text of a given schema.
 */


public class GetSchemaText extends Job {

    private String name;
    private FlexStringBuffer schemaText;

    public GetSchemaText() {
    super();
    // The buffer exists from construction, so getSchemaText returns a non-null buffer even before
    // process runs or after a failure.
    schemaText = new FlexStringBuffer ();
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
            schemaMgr.getSchemaText( name, schemaText );
        } catch (XDBException e) {
            status = Job.NOT_OK;
            failureMessage = e.getMessage();
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public FlexStringBuffer getSchemaText() {
        return schemaText;
    }

}
