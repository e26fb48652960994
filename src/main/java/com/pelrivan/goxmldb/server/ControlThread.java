/*
 * Runs a control listener that accepts one client at a time on a fixed port and serves its
 * requests on a new Workspace. After sending the client a token, it loops reading a Job,
 * processing it and sending the response, until a protocol or processing error occurs or a
 * disconnect request arrives. A disconnect sets the shared ServerContext to
 * STATUS_SHUTDOWN_PENDING, which is the status the session loops watch. Each accept times out
 * after 2 seconds so that the volatile done flag set by shutdown() is checked again. run logs
 * through log and writes to sc, so both must be set before start when a constructor without them
 * was used.
 */
package com.pelrivan.goxmldb.server;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.server.job.TokenRequest;
import com.pelrivan.goxmldb.server.protocol.RequestFactory;
import com.pelrivan.goxmldb.util.ECMap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;

import org.apache.log.Logger;

public class ControlThread extends Thread {

    public ControlThread(ServerContext sc, int port, Logger log) {
        this.sc = sc;
        this.port = port;
        this.log = log;
    }

    public ControlThread(ServerContext sc, int port) {
        this.sc = sc;
        this.port = port;
    }

    public ControlThread(int port) {
        this.port = port;
    }

    public void setServerContext(ServerContext sc) {
        this.sc = sc;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setLogger(Logger log) {
        this.log = log;
    }

    /**
     * Binding failures are only logged and end the thread; the port must therefore be set before
     * start.
     */
    public void run() {
        int wspaceCount = 1;
        try {
            ss = new ServerSocket(port);
            ss.setSoTimeout(2000);
        } catch (Exception e) {
            log.debug("Unable to bind control thread to port: " + e.getMessage());
            return;
        }
        while (!done) {
            try {
                try {
                    // The 2-second timeout surfaces as InterruptedIOException, which simply loops
                    // back to re-check done.
                    client = ss.accept();
                } catch (InterruptedIOException iie) {
                    continue;
                }

                in = new DataInputStream(client.getInputStream());
                out = new DataOutputStream(client.getOutputStream());

                Workspace wspace = new Workspace(wspaceCount);
                // The token response is sent before any request is read from the client.
                RequestFactory.makeRequest("godb", null, out).respond(new TokenRequest(wspace));

                // This local variable hides the field, so shutdown() does not end a conversation
                // already in progress; the field is checked again only after the client leaves the
                // loop and is closed.
                boolean done = false;
                while (!done) {
                    Request rq = RequestFactory.makeRequest("godb", in, out);
                    Job j;
                    try {
                        j = rq.read();
                    } catch (XDBException xe) {
                        // After a failed read nothing further is read on this connection; the
                        // client gets the error and is then closed.
                        rq.errorRespond(xe);
                        done = true;
                        log.debug("Protocol Exception in control thread: " + xe.getMessage());
                        continue;
                    }
                    try {
                        j.process(wspace);
                    } catch (XDBException e) {
                        // an EC_Disconnect error is a disconnect request
                        if (e.getErrorCode() == XDBException.EC_Disconnect) {
                            // STATUS_SHUTDOWN_PENDING is the value GoXMLDBSession treats as the
                            // signal to end its loop. There is no continue here, so the job's
                            // response is still sent.
                            sc.setStatus(Server.STATUS_SHUTDOWN_PENDING);
                            done = true;
                            log.debug("Disconnect request in control thread");
                        } else {
                            rq.errorRespond(e);
                            done = true;
                            log.debug("Internal Exception in control thread: " + e.getMessage());
                            continue;
                        }
                    } catch (Exception e) {
                        // Exceptions other than XDBException are converted through ECMap so the
                        // client still receives an XDBException response.
                        rq.errorRespond(ECMap.getXDBEx(e));
                        done = true;
                        log.debug("Exception in control thread");
                        continue;
                    }
                    try {
                        rq.respond(j);
                    } catch (XDBException e) {
                        done = true;
                        log.debug("Exception in control thread while responding: " + e.getMessage());
                    }
                }
                client.close();
            } catch (Exception e) {
                // Any other failure, such as a failed error response, drops only the current
                // client; the outer loop keeps accepting.
                log.debug("Possibly non-fatal error in control thread mainloop: " + e.getMessage());
                try {
                    if (client != null) client.close();
                } catch (IOException ce) {
                    log.debug("Error closing control client: " + ce.getMessage());
                }
            }
        }
        try {
            // Reached only after shutdown() has set done and a wait on accept has returned or
            // timed out.
            ss.close();
        } catch (IOException e) {
            log.error("Error closing control port: " + e.getMessage());
        }
    }                                 

    public void shutdown() {
        done = true;
    }

    private ServerSocket ss;
    private ServerContext sc;
    private int port;
    private Logger log;
    private static final int token = new Random().nextInt();
    private Socket client;
    private DataInputStream in;
    private DataOutputStream out;
    private volatile boolean done = false;
}
