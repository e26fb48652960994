package com.pelrivan.goxmldb.server.job;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.server.Job;
import com.pelrivan.goxmldb.server.Workspace;

/**
 * Job of deleting a user.
 * The credentials of the caller are taken from the workspace's authInfo.
 */


public class DeleteUser extends Job {

    private String username;

    public DeleteUser () {
    }

    /**
     * The user is deleted by name alone, acting with the caller's authInfo. A failure of the
     * manager lookup or of the delete gives status 2.
     */
    public void process(Workspace workspace) {
    status = Job.OK;

    try {
        workspace.getServerConfigMgr().getUserMgr().deleteUser (
                workspace.getAuthInfo(), username);
    } catch (XDBException e) {
        status = Job.NOT_OK;
        failureMessage = e.getMessage();
    }
    }

    public void setUsername(String username) {
        this.username = username;
    }

}
