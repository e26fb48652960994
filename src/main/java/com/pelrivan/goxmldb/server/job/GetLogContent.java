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
    private int line;
    private FlexStringBuffer info;

    public GetLogContent () {
    info = new FlexStringBuffer ();
    }

    /**
     * filename and line go to the log manager unchecked. line is 0 if setLineNumber was never
     * called. Failure gives status 2.
     */
    public void process(Workspace workspace) {
        status = 1;
        try {
            workspace.getServerConfigMgr().getLogMgr().
                    getContent(filename,line, info);
        } catch (XDBException e) {
            status = 2;
            failureMessage = e.getMessage();
        }
    }

    public void setFilename ( String filename ){
    this.filename = filename;
    }

    public void setLineNumber (int line ) {
    this.line = line;
    }
    /**
     * Never null. It is returned whatever the status.
     */
    public FlexStringBuffer getInfo () {
    return info;
    }
}
