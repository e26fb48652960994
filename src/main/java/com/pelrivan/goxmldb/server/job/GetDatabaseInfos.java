package com.pelrivan.goxmldb.server.job;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.server.Job;
import com.pelrivan.goxmldb.server.Workspace;
import com.pelrivan.sys.util.FlexStringBuffer;

/**
 * Job of returning information about the databases stored in the Server.
 * The information is insensitive to any security constraints.
 */


public class GetDatabaseInfos extends Job {

    private FlexStringBuffer info;

    /**
     * The buffer is created once per job and filled by getInfoXML. getInfo returns this same
     * buffer even when status is 2.
     */
    public GetDatabaseInfos () {
    info = new FlexStringBuffer ();
    }

    public void process(Workspace workspace) {
        status = Job.OK;
        try {
            workspace.getServerConfigMgr().getDatabaseMgr().getInfoXML ( info );
        } catch (XDBException e) {
            status = Job.NOT_OK;
            failureMessage = e.getMessage();
        }
    }

    public FlexStringBuffer getInfo () {
    return info;
    }
}
