/*
 * Fills a buffer with XML about users, asking the user manager with the workspace's own
 * credentials, so the result depends on who is logged into this workspace. A failure either in
 * reaching the manager or in the query produces NOT_OK.
 */
package com.pelrivan.goxmldb.server.job;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.server.Job;
import com.pelrivan.goxmldb.server.Workspace;
import com.pelrivan.sys.util.FlexStringBuffer;

/**
 * Job returning the users accessible by the current user.
 */


public class GetUserInfos extends Job {

    private FlexStringBuffer info;

    public GetUserInfos () {
    info = new FlexStringBuffer ();
    }

    public void process(Workspace workspace) {
        status = Job.OK;
        try {
            workspace.getServerConfigMgr().getUserMgr().getInfoXML
                    (workspace.getAuthInfo(),info);
        } catch (XDBException e) {
            status = Job.NOT_OK;
            failureMessage = e.getMessage();
        }
    }

    public FlexStringBuffer getInfo () {
    return info;
    }
}
