package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.goxmldb.XDBException;

/*
 * A table that holds strings and allows a method to resolve the index to the string
 */
public class SrvGlobalStringTable {

    /**
     * @param index
     *            The id in the string table.
     * @return String The actual string the id was looked up for
     * @throws XDBException
     */
    public String getString(int index) throws XDBException
    {
        // TODO: Implement
        return null;
    }
}
