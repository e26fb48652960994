package com.pelrivan.xqsys.xqep.schema;

/**
 * The RefState class is a state in the NFA schema graph that references a type
 * definition contained in the XMLQueryPlanScanner object
 * 
 */
public class RefState extends SchemaState{

    
    public SchemaState m_ssStart;       //-- Pointer to state where ref'd type starts from

    public DynTranState m_ssDts;        //-- Used at runtime by NFA simulation

    private String m_refName;   

    public RefState(int id) {
        m_id = id;
        m_name = "" + m_id;
        }
    
    
    
    public void setRefName(String refName) {
        m_refName = refName;
    }
    
    
    public String getRefName() {
        return(m_refName);
    }


    /**
     * The copy has no m_ssStart, m_ssDts or ref name. Closure reads both links, so they must be
     * set on the copy before it is used.
     */
    public SchemaState duplicate(int id) {
        SchemaState rs = new RefState(id);
        rs.m_BXDTran = m_BXDTran;
        rs.m_ETran1 = m_ETran1;
        rs.m_ETran2 = m_ETran2;
        return(rs);
    }
}
