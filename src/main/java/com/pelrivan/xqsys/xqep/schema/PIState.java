package com.pelrivan.xqsys.xqep.schema;

/**
 * The PIState class is a state in the NFA schema graph that represents a
 * Processing Instruction (PI) element in an xml document 
 * 
 */

public class PIState extends SchemaState {

    
    public String m_PIName;

    public String m_data;

    
    /**
     * The name is kept as given. NFAEngine parses names as ints, so setName(int) is needed before
     * simulation.
     */
    public PIState(String name) {
        m_name = name;
    }

    public PIState(int id) {
        m_id = id;
        m_name = "" + m_id;
    }
   
    
    public void setPIName(String PIName) {
        m_PIName = PIName;
    }

    public void setData(String data) {
        m_data = data;
    }

    /**
     * The copy takes the new id, the PI name and the data, and shares the transitions with this
     * state.
     */
    public SchemaState duplicate(int id) {
        PIState pis = new PIState(id);
        pis.m_PIName = m_PIName;
        pis.m_data = m_data;
        pis.m_BXDTran = m_BXDTran;
        pis.m_ETran1 = m_ETran1;
        pis.m_ETran2 = m_ETran2;
        return(pis);
    }
}
