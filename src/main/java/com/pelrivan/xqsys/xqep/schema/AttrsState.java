/*
 * Holds the set of attributes allowed at one point of the schema graph and answers name lookups
 * against it. NFAEngine.isValidAttr asks each active AttrsState through fIsValidAttr, and the
 * graph dump prints its list through getNames.
 */
package com.pelrivan.xqsys.xqep.schema;

import com.pelrivan.sys.util.FailUtil;

import java.util.Vector;

/**
 * The AttrsState class is a state in the NFA schema graph that represents a
 * set of attributes 
 * 
 */

public class AttrsState extends SchemaState { 

    //-- Vector of AttribteStates valid at this Element
    private Vector m_vecAttrs = new Vector(); 


    /**
     * The name is the decimal id, which NFAEngine parses back into an index into its entered-state
     * flags.
     */
    public AttrsState(int id) {
        m_id = id;
        m_name = "" + m_id;
    }


    public void addAttr(AttrState as) {
        m_vecAttrs.addElement(as);
    }

       
    public int getType(String ns, String name) {
        
        FailUtil.assertFailure("AttrsState.getType() NYI");
        return 0;
    }
    
    public SchemaState duplicate(int id) {
        AttrsState as = new AttrsState(id);
        // The copy shares this same Vector and the same transitions, so an attribute added to
        // either state is seen by both.
        as.m_vecAttrs = m_vecAttrs;
        as.m_BXDTran = m_BXDTran;
        as.m_ETran1 = m_ETran1;
        as.m_ETran2 = m_ETran2;
        return(as);
    }
    
    
    /**
     * Names match case-insensitively, so "ID" finds an AttrState named "id"; a non-null ns reaches
     * FailUtil.assertFailure.
     */
    public boolean fIsValidAttr(String ns, String name) {
        boolean found = false;
        
        for(int i = 0; i < m_vecAttrs.size(); i++) {
            AttrState as = (AttrState)m_vecAttrs.elementAt(i);
            if(ns != null) {
                FailUtil.assertFailure();
            }
            if(name.compareToIgnoreCase(as.m_name) == 0) {
                found = true;
                break;
            }
        }
        
        if(found == false) {
            return(false);
        }
        
        return(found);
    }

    
    /**
     * Joins the names with commas, e.g. "id,lang" for two attributes; with no attributes the
     * result is the empty string.
     */
    public String getNames() {
        String rstr = "";
        
        for(int i = 0; i < m_vecAttrs.size(); i++) {
            AttrState as = (AttrState)m_vecAttrs.elementAt(i);
            if(i > 0) {
                rstr += ",";
            }
            rstr += as.m_name;
        }
        
        return(rstr);
    }
}
