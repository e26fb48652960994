/*
 * Serialises part of the server's global string table into a byte array for the client. process
 * writes through a DataOutputStream into an in-memory buffer, starting from the position set by
 * setPosition, and the bytes are then exposed through getData.
 */
package com.pelrivan.goxmldb.server.job;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.server.Job;
import com.pelrivan.goxmldb.server.Workspace;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Job fetching the contents of the database's global String Table.
 */


public class GetStringTable extends Job{

    private int position;
    private byte[] data;

    public GetStringTable() {
    super();
    }

    public void process(Workspace workspace) {
        status = Job.OK;
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        DataOutputStream dos=new DataOutputStream(baos);
        try {
            workspace.getServerConfigMgr().getGlobalStringTable().
                    dataPartialSave(position,dos);
        // The array is taken only after dataPartialSave returns, so data stays null on a new job
        // when either exception is caught.
        data = baos.toByteArray();
        } catch (XDBException e) {
            status = Job.NOT_OK;
            failureMessage = e.getMessage();
            return;
        } catch (IOException e) {
            status = Job.NOT_OK;
            failureMessage = e.getMessage();
        }
    }
    public void setPosition ( int position ) {
    this.position = position;
    }
    public byte[] getData () {
    return data;
    }
}
