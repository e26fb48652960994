/*
 * Serves one client socket for the lifetime of a session. It creates a Workspace for the session's
 * id, records the remote IP in its log context, attaches the session and sends a token. It then
 * reads, processes and answers one Job per pass while the session status stays STATUS_RUNNING. The
 * ServerContext status is checked on every pass: STATUS_PAUSED holds off requests and
 * STATUS_SHUTDOWN_PENDING stops the session. A protocol, processing or response error sends an
 * error reply where it can and stops the session, and the workspace is then detached and closed.
 */
package com.pelrivan.goxmldb.server;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.common.DbObjectId;
import com.pelrivan.goxmldb.server.job.TokenRequest;
import com.pelrivan.goxmldb.server.protocol.RequestFactory;
import com.pelrivan.goxmldb.serverapi.GenericGlobStmt;
import com.pelrivan.goxmldb.util.ECMap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Map;
import java.util.TreeMap;

public class GoXMLDBSession extends Session {

    public GoXMLDBSession(Socket sock, ServerContext sc) {
        super(sock, sc);
    }

    /**
     * Copies the field to a local so the null check and the lookup use the same workspace; the id
     * must name a GenericGlobStmt, since the object is cast to one. Returns false when there is no
     * workspace.
     */
    public boolean cancelStatement(DbObjectId stmtId)
            throws XDBException {
        Workspace ws = workspace;
        if (ws != null) {
            GenericGlobStmt stmt = (GenericGlobStmt) ws.getObject(stmtId);
            return stmt.cancel();
        } else {
            return false;
        }
    }

    public void processSession()
            throws Exception {

        int curStatus;
        setStatus(STATUS_RUNNING);
        workspace = new Workspace(sessionId);
        workspace.getLogContext().set("remote_ip", sock.getInetAddress().toString());
        DataInputStream in;
        DataOutputStream out;
        try {
            in = new DataInputStream(sock.getInputStream());
            out = new DataOutputStream(sock.getOutputStream());
        } catch (IOException ioe) {
            sessionLog.error("Unable to initialize session i/o", ioe);
            return;
        }
        // The session is attached only once the streams exist; if sending the token fails, it is
        // detached and the workspace is closed before the exception is rethrown.
        workspace.putSession(this);
        try {
            RequestFactory.makeRequest("godb", null, out).respond(new TokenRequest(workspace));
        } catch (Exception e) {
            workspace.removeSession();
            workspace.close();
            workspace = null;
            throw e;
        }
        while (getStatus() == STATUS_RUNNING) {
            // While the server context is STATUS_PAUSED, request handling pauses and the status is
            // polled every 2 seconds. An interrupt just polls again.
            if ((curStatus = context.getStatus()) == Server.STATUS_PAUSED) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ie) {
                    continue;
                }
            } else if (curStatus == Server.STATUS_SHUTDOWN_PENDING) {
                // STATUS_SHUTDOWN_PENDING ends the session, leaving its own status STATUS_STOPPED.
                setStatus(STATUS_CLEANING_UP);
                setStatus(STATUS_STOPPED);
                break;
            } else {
                // Requests are handled strictly in sequence, each one read, processed and answered
                // before the next.
                Request rq = RequestFactory.makeRequest("godb", in, out);
                Job j;
                try {
                    j = rq.read();
                    sessionLog.info("Request - " + j.getClass().getName());
                } catch (XDBException e) {
                    sessionLog.error("Protocol error during request read: ", e);
                    try {
                        rq.errorRespond(e);
                    } catch (XDBException xe) {
                        sessionLog.error("Error while sending error response: ", xe);
                    }
                    // Setting STATUS_STOPPED and continuing ends the loop at its condition, so
                    // cleanup below still runs.
                    setStatus(STATUS_STOPPED);
                    continue;
                }
                try {
                    j.process(workspace);
                } catch (XDBException e) {
                    // an EC_Disconnect error is a disconnect request
                    if (e.getErrorCode() == XDBException.EC_Disconnect) {
                        // With no continue, the disconnect job's own response is still sent before
                        // the loop ends.
                        setStatus(STATUS_STOPPED);
                    } else {
                        try {
                            rq.errorRespond(e);
                        } catch (XDBException xe) {
                            sessionLog.error("Error while sending error response: ", xe);
                        }
                        setStatus(STATUS_STOPPED);
                        continue;
                    }
                } catch (Exception e) {
                    try {
                        // Exceptions other than XDBException are converted through ECMap so the
                        // client still receives an error response.
                        rq.errorRespond(ECMap.getXDBEx(e));
                    } catch (XDBException xe) {
                        sessionLog.error("Error while sending error response: ", xe);
                    }
                    setStatus(STATUS_STOPPED);
                    continue;
                }
                try {
                    rq.respond(j);
                } catch (XDBException xe) {
                    sessionLog.error("Error while responding: ", xe);
                    setStatus(STATUS_STOPPED);
                }
            }
        }
        // Runs after every normal exit from the loop, whether through a shutdown, a disconnect or
        // an error.
        workspace.removeSession();
        workspace.close();
        workspace = null;
    }
    private boolean loggedIn;
    private Workspace workspace;
    private static Map sessionMap = new TreeMap();
}
