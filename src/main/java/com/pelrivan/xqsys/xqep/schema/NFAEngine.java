/*
 * Simulates the schema NFA over a set of active states held in two stacks, m_stkCur for the
 * current step and m_stkNext for the states being built for the next one. closure() expands every
 * current state along epsilon links and into referenced types, while move() advances the set on
 * one event given as op, ns and name. Both gather states into m_stkNext and then swap it in
 * through updateNFA. m_afStates marks the states entered during the current step, indexed by each
 * state's numeric name, so a state joins the next set at most once; initSEArray must size it
 * before either step runs. A RefState pushes itself onto its DynTranState, and the DynTranState
 * later pops it back, which works like a call and return for referenced types.
 */
package com.pelrivan.xqsys.xqep.schema;

import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.Trace;
import com.pelrivan.xqsys.xqep.XExpr;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Stack;

/**
 * The NFAEngine class defines the operational methods that can be performed on
 * an NFA state machine
 *  
 */

public class NFAEngine {
 
    //-- Searial of states that are currently active in the NFA state machine
    Stack m_stkCur = new Stack();

    //-- During execution this stack is updated once traversal is complete
    Stack m_stkNext = new Stack();


    //-- Supports a 1 to 1 mapping with states to allow for determining if a state has been done before
    boolean m_afStates[];
 
    /**
     * An empty active set means the last step entered nothing, and any later move or closure will
     * also yield an empty set.
     */
    public boolean invalidTransition() {
        if(m_stkCur.size() == 0) {
            return(true);
        }
        return(false);
    }
    
    
    public void move(int op, String ns, String name) {
        Trace.trace("Executing move()");

        // Entered flags apply to a single step, so clearing them lets a state that was active
        // before enter the next set again.
        clearSEArray();
        
        m_stkNext.clear();

        for(int i = 0; i < m_stkCur.size(); i++) {
            
            SchemaState ss = (SchemaState)m_stkCur.elementAt(i);

            // A DynTranState does not match the event; it pops its saved return state, which
            // enters the next set. With none saved, it drops out.
            if(ss instanceof DynTranState) {
                DynTranState dts = (DynTranState)ss;
                Trace.trace("Poping return state returning from Reference");
                SchemaState pss = dts.popOutTransition();
                if(pss != null) {
                    addEnteredState(pss);
                }
                continue;
            }
            
            
            // Only the single labeled transition is tried here; epsilon links are never followed
            // by move().
            Transition t = ss.getTransition();
            if(t == null) {
                continue;
            }

            if(!t.fValidTransition(op, ns, name)) {
                continue;
            }

            
            SchemaState nss = t.getNext();
            
            // A RefState or DynTranState reached through a labeled transition goes to
            // FailUtil.assertFailure instead of being entered.
            if(nss instanceof RefState) {
                FailUtil.assertFailure();
            } else if(nss instanceof DynTranState) {
                FailUtil.assertFailure();
            } else {
                addEnteredState(nss);
            }
        }
        
        // move() does not expand epsilon links itself, so the new set holds only the direct
        // targets until closure() runs.
        updateNFA();
        
        Trace.trace("Post move...");
        dumpCurrentNFA();
    }

  
    /**
     * Example: with current set {3}, where 3 has an epsilon link to 4 and 4 has one to 5,
     * closure(3) enters 3, then 4, then 5, giving the new set {3,4,5}.
     */
    public void closure() {
        Trace.trace("Executing closure(s)");

        clearSEArray();
        
        m_stkNext.clear();
        for(int i = 0; i < m_stkCur.size(); i++) {
            closure((SchemaState)m_stkCur.elementAt(i));
        }
        
        updateNFA();
        
        Trace.trace("Post closure...");
        dumpCurrentNFA();
    }

    
    /**
     * Swaps the two stacks instead of copying them; the old current stack is cleared and reused,
     * so m_stkNext is empty afterwards.
     */
    public void updateNFA() {
        Stack tmp = m_stkCur;
        m_stkCur = m_stkNext;
        tmp.clear();
        m_stkNext = tmp;
    }

    
    /**
     * A RefState enters the start state of its referenced type rather than itself. Only when that
     * start state is first entered in this step does the RefState push itself onto the type's
     * DynTranState as the state to return to.
     */
    public void closure(SchemaState ss) {
        if(ss instanceof RefState) {
            RefState rs = (RefState)ss;
            DynTranState dts = rs.m_ssDts;
            if(!stateEntered(rs.m_ssStart)) {
                addEnteredState(rs.m_ssStart);
                dts.pushOutTransition(rs);
            }
            closure(rs.m_ssStart);
            // The RefState's own epsilon links are expanded too, so the states after the reference
            // are reachable in the same step.
            if((ss.m_ETran1 != null) && !stateEntered(ss.m_ETran1)) {
                closure(ss.m_ETran1);
            }
            if((ss.m_ETran2 != null) && !stateEntered(ss.m_ETran2)) {
                closure(ss.m_ETran2);
            }
        
            return;
        } else if(ss instanceof DynTranState) {

            // Reaching a DynTranState means the referenced type has ended: the popped RefState
            // joins the set and its closure continues from there. With nothing saved, the
            // DynTranState is pushed straight into the next set without being marked as entered.
            DynTranState dts = (DynTranState)ss;
            
            Trace.trace("Poping return state returning from Reference");
            
            SchemaState pss = dts.popOutTransition();
            if(pss == null) {
                m_stkNext.push(dts);
                return;
            }
            addEnteredState(pss);
            
            closure(pss);
            return;
        } else {
            // Ordinary states join the closure themselves; each epsilon link is then followed if
            // its target was not yet entered in this step.
            // addEnteredState keeps a state from being pushed twice.
            addEnteredState(ss);
            
            if((ss.m_ETran1 != null) && !stateEntered(ss.m_ETran1)) {
                closure(ss.m_ETran1);
            }
            if((ss.m_ETran2 != null) && !stateEntered(ss.m_ETran2)) {
                closure(ss.m_ETran2);
            }
            return;
        }
    }
 
    
    /**
     * Keeps the array size set by initSEArray, so the engine can be reused on the same graph
     * without calling it again.
     */
    public void clear() {
        if(m_stkCur != null) {
            m_stkCur.clear();
        }
        if(m_stkNext != null) {
            m_stkNext.clear();
        }
    
        clearSEArray();
    }

    public void clearSEArray() {
        
        if(m_afStates != null) {
            for(int i = 0; i < m_afStates.length; i++) {
                m_afStates[i] = false;
            }
        } else {
            return;
         }
    }
    
    /**
     * The size must exceed the largest numeric state name, because the entered flags are indexed
     * by that name; ids 0 to 41, for example, need a size of 42.
     */
    public void initSEArray(int size) {
        m_afStates = new boolean[size];
    }


    //-- Return true if at least one of the m_stkCur states is an accepting state
    public boolean inAcceptingState() {
 
        for(int i = 0; i < m_stkCur.size(); i++) {
 
            SchemaState ss = (SchemaState)m_stkCur.elementAt(i);
            if(ss.isAccepting()) {
                return(true);
        }
    }

        return(false);
    }

    
    /**
     * Each dumped state keeps its dump flag set, so dumping the same graph a second time prints
     * only the root line followed by the re-entrant note.
     */
    public void dumpNFA(BufferedWriter bw, int level, SchemaState start) 
                                                            throws IOException {

            XExpr.bwWrite(bw, "--- NFA graph---", level, true);

            dumpNFA(start, bw, level);
    }
    

    //-- If more than one active state, return state that is a StElementState AND has a type
    //-- otherwise, return null 

    public StElementState getTypedState() {

            // If no active state is a typed StElementState, the result is null; a second typed one
            // reaches FailUtil.assertFailure.
            StElementState ses = null;

            for(int i = 0; i < m_stkCur.size(); i++) {
                SchemaState ss = (SchemaState)m_stkCur.elementAt(i);
                if(!(ss instanceof StElementState)) {
                    continue;
                }
                StElementState se = (StElementState)ss;
                if(se.getType() == 0) {
                    continue;
                }
                
                if(ses == null) {
                    ses = se;
                } else {
                    FailUtil.assertFailure("SchemaValidateExpr encountered multiple active typed states. Unable to translate !");
                }
    }

            return(ses);
    }


	public AttrState getTypedAttr(String ns, String name) {

		return(null);
     }



	/**
	 * Returns true as soon as any active AttrsState lists the name; states of other types are
	 * skipped, so a set with no AttrsState gives false.
	 */
	public boolean isValidAttr(String ns, String name) {

		AttrsState as = null;
		boolean found = false;

		for(int i = 0; i < m_stkCur.size(); i++) {
			SchemaState ss = (SchemaState)m_stkCur.elementAt(i);

			if(ss instanceof AttrsState) {
				AttrsState tas = (AttrsState)ss;
				if(tas.fIsValidAttr(ns, name)) {
					found = true;
					break;
				}
			}
		}
		return(found);
	}



    /**
     * Pushes the state only onto the next set; a second entry of the same state within one step is
     * dropped by its flag.
     */
    private void addEnteredState(SchemaState ss) {
        
        if(stateEntered(ss)) {
            return;
        }
        
        m_stkNext.push(ss);
        setStateEntered(ss, true);
    }

    
    private void setStateEntered(SchemaState ss, boolean fEntered) {
        // Names come from the ids given to constructors or setName; a name that is not an integer
        // makes new Integer throw NumberFormatException.
        int id = new Integer(ss.getName()).intValue();
        m_afStates[id] = fEntered;
    }

    
    private boolean stateEntered(SchemaState ss) {
        int id = new Integer(ss.getName()).intValue();
        if(m_afStates[id] == true) {
            return(true);
        }
        
        return(false);
    }

    private void dumpCurrentNFA() {
        
        Trace.trace("Dumping Current NFA Stack --");
        
        for(int i = 0; i < m_stkCur.size(); i++) {
            SchemaState ss = (SchemaState)m_stkCur.elementAt(i);
            Trace.trace(ss.getName());
        }
    }

    
    /**
     * Each branch writes a type label and the state's edge list, and the AttrsState branch writes
     * its edges before its label. Children follow one level deeper: first the labeled target, then
     * ETran1, then ETran2.
     */
    private void dumpNFA(SchemaState start, BufferedWriter bw, int level) throws IOException {

        XExpr.bwWrite(bw, "[" + start.getName() + "]" + " ", level, false);

        if(start instanceof StElementState) {
            StElementState ses = (StElementState)start;
            XExpr.bwWrite(bw, "StElementState[" + ses.m_elemName + "]", 0, false);
            XExpr.bwWrite(bw, ses.getTransitions(), 0, true);
            if(ses.getType() != 0) {
                XExpr.bwWrite(bw, "TypeID:" + ses.getType(), level, true);
            }
        } else if(start instanceof EndElementState) {
            EndElementState ees = (EndElementState)start;
            XExpr.bwWrite(bw, "EndElementState[" + ees.m_elemName + "]", 0, false);
            XExpr.bwWrite(bw, ees.getTransitions(), 0, true);
        } else if(start instanceof AttrsState) {
            AttrsState attrsState = (AttrsState)start;
            String attrs = attrsState.getNames();
            XExpr.bwWrite(bw, attrsState.getTransitions(), 0, false);
            XExpr.bwWrite(bw, "AttrsState[" + attrs + "]", 0, true);
        } else if(start instanceof OrState) {
            XExpr.bwWrite(bw, "ORState", 0, false);
            XExpr.bwWrite(bw, start.getTransitions(), 0, true);
        } else if(start instanceof LinkageState) {
            XExpr.bwWrite(bw, "LinkageState", 0, false);
            XExpr.bwWrite(bw, start.getTransitions(), 0, true);
        } else if(start instanceof CommentState) {
            XExpr.bwWrite(bw, "CommentState", 0, false);
            XExpr.bwWrite(bw, start.getTransitions(), 0, true);
        } else if(start instanceof PIState) {
            XExpr.bwWrite(bw, "PIState", 0, false);
            XExpr.bwWrite(bw, start.getTransitions(), 0, true);
        } else if(start instanceof RefState) {
            RefState rs = (RefState)start;
            XExpr.bwWrite(bw, "RefState", 0, false);
            XExpr.bwWrite(bw, start.getTransitions(), 0, true);
            XExpr.bwWrite(bw, "RefState[" + rs.getRefName() + "]", level, true);
        } else if(start instanceof DynTranState) {
            XExpr.bwWrite(bw, "DynTranState", 0, false);
            XExpr.bwWrite(bw, start.getTransitions(), 0, true);
        } else {
            FailUtil.assertFailure();
        }


        if(start.isAccepting()) {
            XExpr.bwWrite(bw, "Accepting:" + start.isAccepting(), level, true);
        }

        // This check runs after the state's line has been written, so a shared or cyclic state is
        // printed again but its children are not walked a second time.
        if(start.dumpEntered()) {
            XExpr.bwWrite(bw, "State re-entrant...", level, true);
            return;
        } 

        start.setDumpEntered();


        Transition bxdt;
        if((bxdt = start.getTransition()) != null) {
            XExpr.bwWrite(bw, "Transition State", level, true);
            dumpNFA(bxdt.getNext(), bw, level+1);
        }

        if(start.m_ETran1 != null) {
            XExpr.bwWrite(bw, "ETransition State1", level, true);
            dumpNFA(start.m_ETran1, bw, level + 1);
        }

        if(start.m_ETran2 != null) {
            XExpr.bwWrite(bw, "ETransition State2", level, true);
            dumpNFA(start.m_ETran2, bw, level + 1);
        }
    }
}
