/*
 * Base for work sent by a client. A Request reads it, process runs it against a Workspace, and the
 * Request then reads back its status, failure message and response parameters to reply. The status
 * starts as NOT_PROCESSED with an empty failure message until process sets it.
 */
package com.pelrivan.goxmldb.server;

import com.pelrivan.goxmldb.XDBException;

import java.util.Map;

public abstract class Job {

    /**
     * Status codes are single bytes; NOT_PROCESSED is 3 even though it is listed out of order.
     */
    public static final byte OK = 1;
    public static final byte NOT_OK = 2;
    public static final byte BAD_AUTHENTICATION = 4;
    public static final byte TXN_ALREADY_STARTED = 5;
    public static final byte BAD_QUERY = 6;
    public static final byte NOT_LOGGED_IN = 7;
    public static final byte NOT_PERMITTED = 8;
    public static final byte NOT_PROCESSED = 3;
    public static final byte NO_SUCH_OBJECT = 9;
    public static final byte CONNECTION_FAILED = 10;
    protected byte status;
    protected String failureMessage;
    protected Map requestParams;
    protected Map responseParams;

    public Job() {
        status = NOT_PROCESSED;
        failureMessage = "";
    }

    public abstract void process(Workspace ws)
            throws XDBException;

    public byte getStatus() {
        return status;
    }

    public String getFailureMessage() {
        return failureMessage;
    }

    public void setRequestParams(Map rp) {
        requestParams = rp;
    }

    public Map getResponseParams() {
        return responseParams;
    }
}
