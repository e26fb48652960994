package com.pelrivan.xqsys.xqep.schema;

import com.pelrivan.sys.util.FailUtil;

/**
 * The AttrState class is a state in the NFA schema graph that represents a 
 * single attribute
 * 
 */
public class AttrState {

    //-- NS of attribute
    public String m_ns; 
    //-- name of Attribute
    public String m_name;
    //-- If attribute is typed, type contains the type of the attribute's value 
    public int m_typeID = 0;

 
    /**
     * Namespace, name and type id are kept as given. AttrsState.fIsValidAttr compares only m_name,
     * ignoring case.
     */
    public AttrState(String ns, String name, int typeId) {
        m_ns = ns;
        m_name = name;
        m_typeID = typeId;
    }
    

    public void setNS(String ns) {
        m_ns = ns;
    }
    
    public void setType(int typeId) {
        m_typeID = typeId;
    }
    
    public int getType() {
        return m_typeID;
    }
    
    
    public AttrState duplicate() {
        FailUtil.assertFailure();
        return null;
    }
}
