package com.pelrivan.xqsys.xqep.schema;

/**
 * The LinkageState class is a state in the NFA schema graph that is only
 * used as a place holder for ETransitions during the build of the NFA
 * 
 */
public class LinkageState extends SchemaState {
 
    
    /**
     * Closure keeps a linkage state active and follows its epsilon links. Move then drops it
     * unless it has a labeled transition.
     */
    public LinkageState(int id) {
        m_id = id;
        m_name = "" + m_id;
    }
    
    public SchemaState duplicate(int id) {
        SchemaState ls = new LinkageState(id);
        ls.m_BXDTran = m_BXDTran;
        ls.m_ETran1 = m_ETran1;
        ls.m_ETran2 = m_ETran2;
        return(ls);
    }
}
