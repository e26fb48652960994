/*
 * Reads the next value from a result set stored in the workspace and keeps it, in the compressed
 * form written by getNextCompressedValue, in a DataIOStream owned by the job. Each successful
 * process call asks the result set for one further value; getResultAvailable tells whether a value
 * was produced and getResult returns the stream holding it.
 */
package com.pelrivan.goxmldb.server.job;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.common.DbObjectId;
import com.pelrivan.goxmldb.server.Job;
import com.pelrivan.goxmldb.server.Workspace;
import com.pelrivan.goxmldb.serverapi.ServerResultSet;
import com.pelrivan.sys.util.DataIOStream;

/**
 * Job obtaining the next result from a result set and returning it
 * in compressed form.
 */


public class GetResults extends Job {

    private int numResults;
    private DbObjectId rsRef;
    private DataIOStream value;
    private boolean resultAvailable;

    public GetResults () {
    value = new DataIOStream ();
    }

    public void process(Workspace workspace) {
        ServerResultSet results;
        status = Job.OK;
        try {
            results = (ServerResultSet) workspace.getObject ( rsRef );
        } catch (XDBException e) {
            status = Job.NO_SUCH_OBJECT;
            failureMessage = e.getMessage();
            return;
        }
        try {
            // The returned boolean marks whether a next value existed; on an exception
            // resultAvailable keeps its earlier value.
            resultAvailable = results.getNextCompressedValue (value,false);
        } catch (XDBException e) {
            status = Job.NOT_OK;
            failureMessage = e.getMessage();
        }
    }

    public void setResultSet ( DbObjectId rsRef ) {
    this.rsRef = rsRef;
    }

    public void setNumResults ( int numResults ) {
    this.numResults = numResults;
    }
    public boolean getResultAvailable () {
    return resultAvailable;
    }
    public DataIOStream getResult () {
    return value;
    }
};
