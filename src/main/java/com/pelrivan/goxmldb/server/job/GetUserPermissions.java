/*
 * Writes the permission XML for the credentials held by the workspace into a buffer made in the
 * constructor and returned by getInfo. The user manager is reached and queried in one step, so any
 * failure along the way results in NOT_OK with the exception's message.
 */
package com.pelrivan.goxmldb.server.job;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.server.Job;
import com.pelrivan.goxmldb.server.Workspace;
import com.pelrivan.sys.util.FlexStringBuffer;

/**
 * Job returning the permissions of the user who is currently connected.
 */


public class GetUserPermissions extends Job {

    private FlexStringBuffer info;

    public GetUserPermissions () {
    info = new FlexStringBuffer ();
    }

    public void process(Workspace workspace) {
        status = Job.OK;
        try {
            workspace.getServerConfigMgr().getUserMgr().getPermissionXML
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
