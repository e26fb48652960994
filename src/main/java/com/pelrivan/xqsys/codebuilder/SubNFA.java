/*
 * Pairs the start and finish SchemaState of one NFA fragment; the no-argument constructor leaves
 * both null.
 */
package com.pelrivan.xqsys.codebuilder;

import com.pelrivan.xqsys.xqep.schema.SchemaState;

/**
 * A small wrapper for NFA.
 * 
 */
public class SubNFA{
    public SchemaState m_start;
    public SchemaState m_finish;

    public SubNFA(){
        m_start = null;
        m_finish = null;
    }

    public SubNFA(SchemaState start, SchemaState finish){
        m_start =start;
        m_finish = finish;
    }
}
