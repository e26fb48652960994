package com.pelrivan.xqsys.fe.filtereng;

import java.util.Vector;

// State related operations for filtering.
public class StateVarSynch { 

	 //	This variable holds the value of their associated filter state. 
	 // It is not a synch variable.
	 // StateVarSynch wraps and controls the synchronization.
	private Variable m_var;
	private Vector 		m_vecVars;  // Variables synchronized with the state variable

   public StateVarSynch()
   {
	   m_var = new Variable();
	   m_var.setName("StateVar");
   }
   
   public void setStateData(StringData s) { m_var.setValue(0,s); }
   /**
    * Replaces the held variable outright; the "StateVar" name set by the constructor does not
    * carry over.
    */
   public void setStateVariable(Variable v) 
   {
	   m_var = v;
   }

    /**
     * Requires m_vecVars to be non-null; synchronize checks this before calling.
     */
    private void incSynchValueOS()
    {
    	for (int i = 0; i < m_vecVars.size(); i++) {
    		Variable v = (Variable)m_vecVars.elementAt(i);
    		v.incValueOS();
    	}
    }

    /**
     * Precondition: addSynchVar has been called at least once, because the vector is created
     * lazily.
     */
    public void resetSynchVars()
    {
    	for (int i = 0; i < m_vecVars.size(); i++) {
    		Variable v = (Variable)m_vecVars.elementAt(i);
    		v.clear();
    	}
    }    
    
    public void appendStateData(String s) { m_var.appendValue(0,s);}
    public Variable getStateData() { return m_var; }
    public Vector getSynchVars() { return m_vecVars; }
    
    // This method returns the current Value OS applied to the state variable.
    // The use for this method is that users can automatically update their
    // variable positions based on statevar position.  	
    public int getCurrentPosition() { 
    	return m_var.getValueOS(); 
    }

    public void addSynchVar(Variable v) {
    	if (m_vecVars == null) m_vecVars = new Vector();
    	m_vecVars.addElement(v);
    }

    /**
     * Each call moves every synch variable on one position, then copies the state value into that
     * slot. If the cast fails, the slot stays unset but the variable is still marked non-null.
     */
    public void synchronize()
    {
    	if (m_vecVars == null) return;
    	
    	incSynchValueOS();
    	
    	// Copy the state value into each synch variable at its current OS
    	for (int i = 0; i < m_vecVars.size(); i++) {
    		Variable v = (Variable)m_vecVars.elementAt(i);
    		v.setNull(false);
    		
    		try { // Data might be incompatible types
				v.setValue(v.getValueOS(),(StringData)m_var.getValue(0));
			} catch (Exception e) {;}
    	}
    }

    public void  resetStateData() { m_var.clear(); }
}
