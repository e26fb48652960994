package com.pelrivan.goxmldb.server.job;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.server.Job;
import com.pelrivan.goxmldb.server.Workspace;
import com.pelrivan.sys.util.FlexStringBuffer;

/**
 * Job of returning the contents of a server log file.
 */


public class GetLogContent extends Job {

    private String filename;
    private int lineCount;
    private FlexStringBuffer info;

    public GetLogContent () {
    info = new FlexStringBuffer ();
    }

    /**
     * filename and lineCount go to the log manager unchecked. lineCount is 0 if setLineCount was never
     * called. Failure gives status 2.
     */
    public void process(Workspace workspace) {
        status = Job.OK;
        try {
            workspace.getServerConfigMgr().getLogMgr().
                    getContent(filename,lineCount, info);
        } catch (XDBException e) {
            status = Job.NOT_OK;
            failureMessage = e.getMessage();
        }
    }

    public void setFilename ( String filename ){
    this.filename = filename;
    }

    public void setLineCount (int lineCount ) {
    this.lineCount = lineCount;
    }
    /**
     * Never null. It is returned whatever the status.
     */
    public FlexStringBuffer getInfo () {
    return info;
    }
}
