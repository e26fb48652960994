package com.pelrivan.xqsys.xqep.schema;

/**
 * Abstract SchemaState class defines commonly used functions and elements
 * in all the state classes defined as part of the NFA SchemaPlan
 */
public abstract class SchemaState{

    //-- State id/name
    protected int m_id;
    protected String m_name;

    //-- Epsilon Transition pointer
    public SchemaState m_ETran1;
    public SchemaState m_ETran2;

    public Transition m_BXDTran;

    //-- Whether this is an accepting state
    protected boolean m_fAccepting;
    //-- Used to support dumping the NFA as a graph and check for pre-traversal during dump
    private boolean m_fDumpEntered = false;

 
    /**
     * Copies share the Transition object and the epsilon targets. The accepting and dump flags
     * start false.
     */
    public abstract SchemaState duplicate(int id);


    /**
     * The name is the decimal id, which NFAEngine parses to index its entered-state flags.
     */
    public void setName(int id) {
        m_id = id;
        m_name = "" + m_id;
    }

    /**
     * Falls back to the id when no name was set; e.g. id 7 gives "7".
     */
    public String getName() {
        if(m_name == null) {
            m_name = "" + m_id;
        }
        return(m_name);
    }
    

    public void setAccepting(boolean f) {
        m_fAccepting = f;
    }


    public boolean isAccepting() {
        return(m_fAccepting);
    }

    
    //-- Note, support's max of 2 Etrans state at this point of development
    public void setEpsilonTransition(SchemaState ss) {

        // The first call fills ETran1 and each later call overwrites ETran2, so a third call
        // replaces the second target.
        if(m_ETran1 == null) {
            m_ETran1 = ss;
        } else {
            m_ETran2 = ss;
        }
    }
 

    //-- only supports a single transition; setting a target clears the epsilon transitions
    public void setTransition(int op, String ns, String name, SchemaState ss) {
        
        Transition bxdt = new Transition();
        bxdt.setOpCode(op);
        bxdt.setNS(ns);
        bxdt.setName(name);
        bxdt.setNext(ss);

        m_BXDTran = bxdt;

        // Only a non-null target clears the epsilon links; a null target keeps them.
        if(ss != null) {
            m_ETran1 = null;
            m_ETran2 = null;
        }
    }


    public Transition getTransition() {
        return(m_BXDTran);
    }
    

    //-- Returns transition names associated with this state
    public String getTransitions() {
        // Needs a non-null target when a transition is set. Example result: " Edges: Tran: On: a
        // TO: 5 ETran1:6".
        String rstr = " Edges: ";

        if(m_BXDTran != null) {
            rstr += "Tran: On: ";
            rstr += m_BXDTran.m_name;
            rstr += " TO: ";
            rstr += m_BXDTran.getNext().getName();
        }

        if(m_ETran1 != null) {
            rstr += " ETran1:";
            rstr += m_ETran1.getName();
        }
    
        if(m_ETran2 != null) {
            rstr += " ETran2:";
            rstr += m_ETran2.getName();
        }

        return(rstr);
    }


    /**
     * No method here clears this flag. It is set once a dump has printed the state.
     */
    public boolean dumpEntered() {
        return(m_fDumpEntered);
    }


    public void setDumpEntered() {
        m_fDumpEntered = true;
    }
}
