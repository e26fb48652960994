/*
 * Interface for page manager objects that read and write themselves through DataInput and
 * DataOutput.
 */
package com.pelrivan.streamstore.pagemanager;

import java.io.DataInput;
import java.io.DataOutput;

public interface PMDataStreamable {
    public void dataLoad(DataInput is);

    public void dataSave(DataOutput os);
}
