package com.pelrivan.xqsys.xqep.schema;

import java.util.Stack;

/**
 * DynTranState class is a state in the NFA schema graph that adds
 * a dynamic transition link to type definitions for use when the NFA simulation
 * is run
 * 
 */
public class DynTranState extends SchemaState {
    
    //-- SchemaState pointed to by the Dynamic link from the DynTranState
    SchemaState m_ssStart;

    //-- SchemaState that the DynTranState points to when DynTran is dynamically activated
    SchemaState m_ssFinish;

    //-- Stack of pointers are stored in the state for use at run-time
    Stack m_stOutTrans;

   public DynTranState(int id) {
        m_id = id;
        m_name = "" + m_id;
        }
    
    
    
    
    /**
     * The stack is created on first push. NFAEngine.closure pushes the RefState that entered the
     * referenced type, so the return point can be found later.
     */
    public void pushOutTransition(SchemaState ss) {
        if(m_stOutTrans == null) {
            m_stOutTrans = new Stack();
        }
        m_stOutTrans.push(ss);
    }

    
    /**
     * Prints a message and returns null when nothing was pushed or every push was already popped.
     * Callers must handle null.
     */
    public SchemaState popOutTransition() {
        if(m_stOutTrans == null) {
            System.out.println("DynTranState.popOutTransition stack is empty");
            return(null);
        }
        if(m_stOutTrans.size() < 1) {
            System.out.println("DynTranState.popOutTrnasition stack is empty");
            return(null);
        }

        return((SchemaState)m_stOutTrans.pop());
    }


    /**
     * The copy starts with no return stack and no start or finish link; only the transitions are
     * shared.
     */
    public SchemaState duplicate(int id) {
        SchemaState ss = new DynTranState(id);
        ss.m_BXDTran = m_BXDTran;
        ss.m_ETran1 = m_ETran1;
        ss.m_ETran2 = m_ETran2;
        return(ss);
    }
}
