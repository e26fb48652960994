package com.pelrivan.xqsys.xqep.schema;

/**
 * The OrState class is a state in the NFA schema graph that specifies merging
 * of multiple parent states during the building of the schema graph
 * 
 */

public class OrState extends SchemaState {
    
    /**
     * Built with only epsilon links, closure keeps it active and follows them, and move then drops
     * it.
     */
    public OrState(int id) {
        m_id = id;
        m_name = "" + m_id;
    }

    public SchemaState duplicate(int id) {
        SchemaState os = new OrState(id);
        os.m_BXDTran = m_BXDTran;
        os.m_ETran1 = m_ETran1;
        os.m_ETran2 = m_ETran2;
        return(os);
    }
}
