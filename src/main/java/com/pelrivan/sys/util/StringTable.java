package com.pelrivan.sys.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Two-way mapping between strings and int ids, storable whole or in appended segments.
 */
public interface StringTable extends DataStreamable
{

    public abstract int addString(String s);

    public abstract String getString(int id) throws Exception;

    public abstract int getID(String s);

    /**
     * ordinary data save on the entire string table
     */
    public abstract void dataSave(DataOutput ds) throws IOException;

    /**
     * ordinary data load on the entire string table
     */
    public abstract void dataLoad(DataInput ds) throws IOException;

    /**
     * save starting from the specified id
     */
    public abstract void dataPartialSave(
        int startId,
        DataOutput ds)
        throws IOException;

    /**
     * append the string table with new indexed strings.
     */
    public abstract void dataAppendLoad(DataInput ds) throws IOException;

    /**
     * Highest id handed out so far.
     */
    public abstract int getMaxId();

}
