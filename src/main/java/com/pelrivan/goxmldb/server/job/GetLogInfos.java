/*
 * Fills a buffer with the server's list of log files, as produced by the log manager's
 * getLogFilesXML, and exposes that buffer through getInfo. The buffer is created once in the
 * constructor, so getInfo never returns null.
 */
package com.pelrivan.goxmldb.server.job;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.server.Job;
import com.pelrivan.goxmldb.server.Workspace;
import com.pelrivan.sys.util.FlexStringBuffer;

/**
 * Job returning the list of log files.
 */


public class GetLogInfos extends Job {

    private FlexStringBuffer info;

    public GetLogInfos() {
    super();
    info = new FlexStringBuffer();
    }

    public void process(Workspace workspace) {
        status = Job.OK;
        try {
            workspace.getServerConfigMgr().getLogMgr().
                getLogFilesXML( info );
            } catch (XDBException sce) {
            status = Job.NOT_OK;
            failureMessage = sce.getMessage();
            }
    }

    public FlexStringBuffer getInfo () {
    return info;
    }
}
