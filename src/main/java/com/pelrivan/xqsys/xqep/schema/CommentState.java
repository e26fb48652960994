package com.pelrivan.xqsys.xqep.schema;

/**
 * The CommentState class is a state in the NFA simulator that represents a
 * Comment element in an xml document 
 * 
 */

public class CommentState extends SchemaState {
    
    public String m_comment;


    /**
     * The name is kept as given. NFAEngine parses names as ints, so this state needs a numeric
     * name before simulation.
     */
    public CommentState(String name) {
        m_name = name;
    }
    
    public CommentState(int id) {
        m_id = id;
        m_name = "" + m_id;
    }
 

    public void setComment(String comment) {
        m_comment = comment;
    }

    
    /**
     * The copy takes the new id and the comment, and shares the transitions with this state.
     */
    public SchemaState duplicate(int id) {
        CommentState cs = new CommentState(id);
        cs.m_comment = this.m_comment;
        cs.m_BXDTran = m_BXDTran;
        cs.m_ETran1 = m_ETran1;
        cs.m_ETran2 = m_ETran2;
        return(cs);
    }
}
