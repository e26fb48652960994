/*
 * Stores an index name and defines the type codes, 1 for value and 2 for full-text, that
 * RootInfoImpl compares against the type attribute of index elements.
 */
package com.pelrivan.goxmldb.monocs;

import com.pelrivan.goxmldb.IndexInfo;
import com.pelrivan.goxmldb.XDBException;

public class IndexInfoImpl implements IndexInfo {
    public final static byte VALUE_INDEX = 1;
    public final static byte FULLTEXT_INDEX = 2;
    
    private String m_name = null;

    public IndexInfoImpl(String name) {
        m_name = name;
    }
    public String getName() throws XDBException {
        return m_name;
    }
    
    public byte getIndexType() throws XDBException {
        return 0;
    }
     
}
