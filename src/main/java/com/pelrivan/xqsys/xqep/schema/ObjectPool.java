package com.pelrivan.xqsys.xqep.schema;

import java.util.Vector;

/*  Example usage:

    ONode m_nt = null;
    ObjectPool m_of = null;


    //-- Create ObjectPool and set its factory
    m_of = new ObjectPool(100);
    m_of.setFactory(new ObjectPoolFactory() {
             public Object allocateObject() {
                 ONode n = new ONode();
                 return(n);
             }});


    //--- Allocate object
    m_nt = (ONode)m_of.getValue();

    Note: Should call reset when no longer using objects
*/

public class ObjectPool {

    //-- # of nodes to allocate at one time
    private int m_nodeCount = 10;


    //-- Container of Allocated Values
    private Vector m_vValues = null;


    //-- Index of the next value to hand out
    private int m_currValue = 0;


    ObjectPoolFactory m_factory = null;


    /**
     * nodeCount is how many objects each refill creates. It must be positive, or getValue reads
     * past the end of the vector.
     */
    public ObjectPool(int nodeCount) {

        m_nodeCount = nodeCount;
    }


    public void setFactory(ObjectPoolFactory cf) {

        m_factory = cf;
    }


    //-- Resets current index, keeps allocated objects
    public void reset() {

        // Objects already handed out will be handed out again, so callers must be done with them
        // first.
        m_currValue = 0;
    }


    /**
     * A factory must be set first. Hands out pooled objects in order and grows by m_nodeCount when
     * they run out; e.g. with 10, the 11th call creates ten more.
     */
    public Object getValue() {

        return getAvailableValue();

    }

    private void addValues(int num) {

        if(m_vValues == null) {
            m_vValues = new Vector();
        }

        for(int i = 0; i < num; i++) {
            Object o = m_factory.allocateObject();
            m_vValues.addElement(o);
        }
    }

    private Object getAvailableValue() {

        Object o = null;

        if(m_vValues == null) {
            m_vValues = new Vector();
        }

        //-- Check if more Object nodes need to be allocated
        int last = m_vValues.size();
        if(m_currValue >= last) {
            addValues(m_nodeCount);
        }

        o = m_vValues.elementAt(m_currValue);
        m_currValue++;

        return(o);
    }
}
