package com.pelrivan.xqsys.xqep.schema;

/*
 * The StElementState class is a state in the NFA simulator that represents a
 * start element in an xml document and may transition outward from the state
 * upon application of the simulated start element
 * 
 */

public class StElementState extends SchemaState {

    //-- NS of Element (if specified)   
    public String m_ns;

    //-- element name
    public String m_elemName;

    //-- If element is typed, type contains the type of the elements value 
    private int m_typeID = 0;

  
    public StElementState(int id) {
        m_id = id;
        m_name = "" + m_id;
    }

   
    public void setNS(String ns) {
        m_ns = ns;
    }
    
    
    public void setElemName(String elemName) {
        m_elemName = elemName;
    }


    public void setType(int typeId) {
        m_typeID = typeId;
    }
 
    
    /**
     * 0 means untyped. getTypedState skips such states and dumpNFA prints no TypeID for them.
     */
    public int getType() {
        return m_typeID;
    }

    
    /**
     * Copies namespace, element name and type under the new id. Transitions are shared and the
     * accepting flag starts false.
     */
    public SchemaState duplicate(int id) {
        StElementState ses = new StElementState(id);
        ses.m_ns = this.m_ns;
        ses.m_elemName = this.m_elemName;
        ses.m_typeID = this.m_typeID;
        ses.m_BXDTran = m_BXDTran;
        ses.m_ETran1 = m_ETran1;
        ses.m_ETran2 = m_ETran2;
        return(ses);
    }
}
