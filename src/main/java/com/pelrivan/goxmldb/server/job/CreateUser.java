package com.pelrivan.goxmldb.server.job;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.server.Job;
import com.pelrivan.goxmldb.server.Workspace;
import com.pelrivan.goxmldb.serverapi.ServerAuthInfo;

/**
 * Job of Creating a new user.
 * It simply uses the Server Config Manager.
 */


public class CreateUser extends Job {

    private String username;
    private String password;

    public CreateUser () {
    }

    /**
     * The new user's credentials are passed together with the caller's authInfo from the
     * workspace. A failure anywhere in the lookup chain or in createUser gives status 2.
     */
    public void process(Workspace workspace) {
    ServerAuthInfo newUserInfo;
    status = Job.OK;

    // Credentials of the user to be created.
    newUserInfo = new ServerAuthInfo (username,password);

    try {
        workspace.getServerConfigMgr().getUserMgr().createUser (
                workspace.getAuthInfo(), newUserInfo);
    } catch (XDBException e) {
        status = Job.NOT_OK;
        failureMessage = e.getMessage();
    }
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

}
