package com.pelrivan.xqsys.xqep.schema;

/**
 * The Transition class describes a transition representation used in the state
 * machine (as the mechanism between SchemaState nodes used by the NFA), the
 * transition consists of an opcode,the ns, the name of the edge/node, and a
 * pointer to the state invoked upon transition
 *
 */
public class Transition{

    
    //-- transition operation code
    int m_opcode;
    
    //-- Namespace if ns is defined for the corresponding state
    String m_ns;

    //-- name of the transition/node if defined
    String m_name;

    //-- Pointer to the SchemaState referenced upon transition
    SchemaState m_ss;   

    
    public void setOpCode(int opcode) {
        m_opcode = opcode;
    }
    
    
    public void setNS(String ns) {
        m_ns = ns;
    }

    
    public void setName(String name) {
        m_name = name;
    }
    
    
    public void setNext(SchemaState ss) {
        m_ss = ss;
    }
 
    
    public SchemaState getNext() {
        return(m_ss);
    }


    /**
     * The opcode must match exactly and ns is ignored. A null name matches only an unnamed
     * transition, "*" matches any, and any other name matches ignoring case, which needs m_name to
     * be set.
     */
    public boolean fValidTransition(int opcode, String ns, String name) {
        
        if(opcode != m_opcode) {
            return(false);
        }

        if(name == null) {
            if(m_name == null) {
                return(true);
            }
        } else {
            if(name.equals("*")) {
                return(true);
            } else if(name.compareToIgnoreCase(m_name) == 0) {
                return(true);
            }
        }

        return(false);
    }


    /**
     * Copies opcode, namespace and name; the target state is shared with this transition.
     */
    public Transition duplicate() {
        Transition n = new Transition();
    
        n.setName(m_name);
        n.setNS(m_ns);
        n.setOpCode(m_opcode);
        n.m_ss = m_ss;

        return(n);
    }
}
