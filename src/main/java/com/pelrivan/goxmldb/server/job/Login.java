/*
 * Authenticates a user and, on success, opens the workspace's global transaction under that
 * identity. The credentials are checked through a config manager obtained with a fresh, empty
 * ServerAuthInfo, and the resulting authInfo is tied to the workspace's session id. The steps run
 * in a fixed order: authentication, then the transaction, then recording the user name in the log
 * context.
 */
package com.pelrivan.goxmldb.server.job;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.server.Job;
import com.pelrivan.goxmldb.server.Workspace;
import com.pelrivan.goxmldb.serverapi.ServerAuthInfo;
import com.pelrivan.goxmldb.serverapi.ServerSystemManager;

/**
 * Job of attempting to login an existing user.
 */


public class Login extends Job {

    private String username;
    private String digest;

    public Login () {
    }

    public void process(Workspace workspace) {
        ServerAuthInfo authInfo;
        status = Job.OK;
        try {
            authInfo = ServerSystemManager.getServerConfigMgr(new ServerAuthInfo()).
                    getUserMgr().
                    getAuthInfo(username, digest, workspace.getSessionId());
        } catch (XDBException e) {
            // A rejected username or digest stops here with BAD_AUTHENTICATION, before any
            // transaction is started.
            status = Job.BAD_AUTHENTICATION;
            failureMessage = e.getMessage();
            return;
        }
        try {
            workspace.initGlobalTransaction( authInfo );
        } catch (XDBException e) {
            // Authentication passed but starting the transaction failed, so this case is reported
            // separately as CONNECTION_FAILED.
            status = Job.CONNECTION_FAILED;
            failureMessage = e.getMessage();
            return;
        }
        // The name stored for logging comes from authInfo, not from the username field as it was
        // sent.
        workspace.getLogContext().set ( "username",authInfo.getUserName() );
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    /**
     * Equality requires both username and digest to match.
     */
    public boolean equals (Object object) {
        if ((username.equals(((Login)object).username))&&
            (digest.equals(((Login)object).digest))) {
            return true;
    } else {
        return false;
        }
    }

}
