/*
 * Collects XML describing the available schemas from the schema manager into a buffer created in
 * the constructor, which getInfo returns after process. Because the manager lookup and the query
 * share one try block, a failure in either is reported as NOT_OK.
 */
package com.pelrivan.goxmldb.server.job;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.server.Job;
import com.pelrivan.goxmldb.server.Workspace;
import com.pelrivan.sys.util.FlexStringBuffer;

/**
 * Job returning the list of schemas that are available.
 */


public class GetSchemaInfos  extends Job {

    private FlexStringBuffer info;

    public GetSchemaInfos () {
    info = new FlexStringBuffer ();
    }

    public void process(Workspace workspace) {
        status = Job.OK;
        try {
            workspace.getServerConfigMgr().getSchemaMgr().getInfoXML(info);
        } catch (XDBException e) {
            status = Job.NOT_OK;
            failureMessage = e.getMessage();
        }
    }
    public FlexStringBuffer getInfo () {
    return info;
    }
}
