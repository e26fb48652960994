/*
 * Per-protocol handler used by the session loops: read yields a Job, and then either respond or
 * errorRespond sends the reply.
 */
package com.pelrivan.goxmldb.server;

import com.pelrivan.goxmldb.XDBException;

public interface Request {

    Job read()
            throws XDBException;

    void respond(Job j)
            throws XDBException;

    void errorRespond(XDBException e)
            throws XDBException;
}
