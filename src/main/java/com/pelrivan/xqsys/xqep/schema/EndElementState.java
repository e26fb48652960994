package com.pelrivan.xqsys.xqep.schema;

/**
 * The EndElementState class is a state in the NFA simulator that represents an
 * end element in an xml document and may transition outward from the state upon
 * application of the simulated end element
 */
public class EndElementState extends SchemaState {

    //-- Array of SchemaStates that evaluation transitions to after EndElementState
    SchemaState[] m_next; 

    public String m_elemName;

    public EndElementState(int id) {
        m_id = id;
        m_name = "" + m_id;
    }

  
    public void setElemName(String elemName) {
        m_elemName = elemName;
    }
    
    
    /**
     * Ignores op, ns and name and always returns m_next, which may be null.
     */
    public SchemaState[] move(int op, String ns, String name) {
        return(m_next);
    }

    
    /**
     * The copy takes the new id and the element name, and shares the transitions with this state.
     */
    public SchemaState duplicate(int id) {
        EndElementState ees = new EndElementState(id);
        ees.m_elemName = m_elemName;
        ees.m_BXDTran = m_BXDTran;
        ees.m_ETran1 = m_ETran1;
        ees.m_ETran2 = m_ETran2;
        return(ees);
    }
}
