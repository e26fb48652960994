package com.pelrivan.xqsys.fe.filtereng;

import com.pelrivan.sys.util.CompileException;
import com.pelrivan.sys.util.StringUtil;
import com.pelrivan.sys.xml.xdm.DocumentInfo;
import com.pelrivan.sys.xml.xdm.NameSpaceInfo;

import com.pelrivan.xqsys.fe.rsc.RSCollector;
import java.util.Stack;
import java.util.Vector;

import org.xml.sax.helpers.AttributesImpl;

//** A single step of a filter path, with its child states, predicates
//** and position handling.
public class FilterState extends State
{
    private Stack m_dataStack;
    BooleanFilter m_BEFilter;
    Vector m_vecPredicates;
    Vector m_vecPredResults;
    
    // State objects that must be on the dispatcher's stack for a descending
    // state to be valid
    private Vector m_vecParentStates;
    

    // the following variables deal with position calculations
    private Position m_PosHandler;
    private Position m_ChildPosHandler;
    private int[] m_aPos;
    private Vector m_vecChildPosStates;
    private Vector m_vecVars;
    private boolean m_fRootState;
    private boolean m_fAnySucceeded;
    private boolean m_fCalcPosition;
    private boolean m_fEvalReturn = true;
    
    static final boolean DEBUG = false;

    // auto-evaluation flags
    private boolean m_fAutoEval, m_fAutoEvalSucceeds;
    private boolean m_fEvalSPTOccurance;
    
    private boolean m_fEvalAnyDescSuceeded;
    private FilterState m_stDescSPTruthParent;
    
    private boolean m_fPosEvalPostPred;
    
    private AttributesImpl m_dummyAttr = null;
    
    /**
     * Each new state takes the shared offset m_iStateOS after incrementing it and keeps that value
     * in m_iCurStateOS.
     */
    public FilterState (String NSPrefix, int nsID, String theName, Dispatcher theDispatcher)
    {
        m_type=1;
        m_name=theName;
        m_NSPrefix = NSPrefix;
        m_dp=theDispatcher;
        m_nsrid = nsID;
        
        // '*' means allow all children (ie. foo/*)
        if (theName.equals("*"))
        m_fAllChildren = true;
        m_vecStates = new Vector();
        
        // Elements that match neither the next state nor any child are pushed with this nest
        // counter, so processStart always has a state to push.
        m_NestCounter = new NestCounterState (null, m_dp);
        
        m_iStateOS = m_iStateOS + 1;
        m_iCurStateOS = m_iStateOS;
        
    }
    
    // comparison predicate
    public void pushCompare (BooleanExpr BExpr, int anyAll, Expression leftOperand,
                        Expression rightOperand, int compareOp)
    {
        Predicate pred = new Predicate (anyAll, leftOperand, rightOperand, compareOp);
        pred.setBooleanExpr(BExpr);
        addPredicate (pred);
    }

    // like/not-like predicate
    public void pushLike (int anyAll, Expression operand, LikeState LikeState, BooleanExpr BExpr)
    {
        Predicate pred = new Predicate (anyAll, operand, LikeState);
        pred.setBooleanExpr(BExpr);
        addPredicate(pred);
    }

    // positional predicate
    public void pushPos ()
    {
    }

    // exists predicate
    public void pushExists (Expression expr, BooleanExpr BExpr)
    {
        Predicate pred = new Predicate (expr);
        pred.setBooleanExpr (BExpr);
        addPredicate (pred);
    }

    
    public void bxStartDocument (DocumentInfo di)
    {
        // The document is entered with namespace ID 0 and the name "*", which makes the next state
        // active; bxEndDocument pops it, so the two must stay paired.
        m_dp.pushState (0, "*", m_nextState, false, true);
    }
    
    public void bxEndDocument ()
    {
        m_dp.popState (); 
    }
    
    // Pushes the matching next state, a matching child state, or the nest
    // counter when nothing matches.
    public boolean processStart(int nsId, String theName)
    {
        boolean fSucceed=false;
        State nextState = null;
        boolean fAction=false;
        String strNextStateName = null;
        
        // if this node matches the next state, we are successful
        if (m_nextState != null)
            strNextStateName = m_nextState.getName();
        // A next state that enumerates children matches any element, whatever its namespace or
        // name.
        if (m_nextState != null &&
            ((NameSpaceInfo.isIDEquiv(m_nextState.getNSID(), nsId) && (StringUtil.compare(true,theName,strNextStateName)==0))
              || m_nextState.fEnumChildren()))
        {
            fSucceed = true;
            nextState = m_nextState;
        }
        
        else
        {
            // match children now
            for (int i = 0; i < m_vecStates.size(); i ++)
            {
                State tempState = (State) m_vecStates.elementAt(i);
                
                // a descending child state only matches if its context is valid
                if (NameSpaceInfo.isIDEquiv(tempState.getNSID(), nsId) &&
                    (StringUtil.compare (true, theName, tempState.getName()) == 0 || tempState.fEnumChildren()) )
                {
                    // return the 1st state for non-descendant states
                    if (tempState.isDescending() == false)
                    {
                        nextState = tempState;
                        fSucceed = true;
                        break;
                    }
                    
                    // for descendant states, check validity of the state
                    if ( ((FilterState) tempState).fIsContextValid())
                    {
                        nextState = tempState;
                        fSucceed = true;
                    }
                    
                    // we found the 1st *descending* state (whether or not it is valid)
                    break;
                }
            }
        }
        
        if (fSucceed == false)
        {
            nextState = m_NestCounter;
            fSucceed = true;
        }

        if (fSucceed)
        {
            // The pushed state is marked as an action only when the runtime emit type is 1.
            if (m_RuntimeEmitRSType == EMITDEEP)
                fAction = true;
            m_dp.pushState(nsId, theName, nextState, fAction, false);
        }
        
        return fSucceed;
    }
    
    /**
     * True when every recorded parent state is on the dispatcher's stack; one missing parent makes
     * it false. Non-descending states and states with no recorded parents are always valid.
     */
    public boolean fIsContextValid()
    {
        boolean fValid = true;
        
        // only descending states depend on their parents
        if (m_fDescendingState == false)
            return true;
        
        if (m_vecParentStates == null)
            return true;
        else
        {
            for (int i = 0; i < m_vecParentStates.size(); i ++)
            {
                State parentState = (State) m_vecParentStates.elementAt(i);
                if (m_dp.isStateOnStack (parentState) == false)
                {
                    fValid = false;
                    break;
                }
            }
        }
        
        return fValid;
    }
    
    /**
     * Must be paired with popLeave. Both use m_iSelfNestedCount to tell the outermost entry of a
     * self-nesting state from inner ones.
     */
    public boolean pushEnter (String theName)
    {
    	// Only the outermost entry clears the descendant flag, so inner entries keep what
    	// descendants already reported.
    	if (m_iSelfNestedCount == 0)
    		m_fEvalAnyDescSuceeded = false;
    	
        resetPredResults();

        // always need to reset the boolean results here
        // because you can have:
        //
        // a/b[fasdf = 1 or asdfd = 2]/c
        //
        // where the predicate of 'b' is evaluated only when 'b' is left
        if (m_BEFilter != null)
            m_BEFilter.reset();
        
        // Registered only on the outermost entry; popLeave removes it when the count is at most 1,
        // before decrementing, so add and remove match.
        if (m_varDescTextSynch != null && m_iSelfNestedCount < 1)
            m_dp.addDescTextElement (m_varDescTextSynch);
        
        if (m_varTextSynch != null) m_varTextSynch.resetStateData();
        if (m_varDescTextSynch != null) m_varDescTextSynch.resetStateData();
        clearPredicates();
        
        // reset positions of my children
        if (m_nextState != null)
            m_nextState.resetPosition();
        
        // reset positions of child states
        if (m_vecChildPosStates != null)
        {
            for (int i = 0; i < m_vecChildPosStates.size(); i ++)
            {
                State childPosState = (State) m_vecChildPosStates.elementAt(i);
                if (childPosState != this) childPosState.resetPosition();
            }
        }
        
        if (m_varCurName != null) 
            m_varCurName.setValue(0,theName);
            
        // push eval element
        EvalStackElement pushedES =
                new EvalStackElement(false);
        // This element starts false. Children that succeed set it true in their popLeave, and this
        // state's popLeave pops it.
        m_dp.getEvalStack().push(pushedES);

        // pushes the data as well
        if (m_fCalcPosition == true)
            m_PosHandler.pushEnter();
        
        // Incremented last, so the checks above see 0 on the outermost entry.
        m_iSelfNestedCount++;
        
        return true;
    }

    public boolean popLeave()
    {
        boolean fSucceed = true;
        boolean fContextInvalid = false;
        boolean fPredSucceed = true;
        int contextValidAction = 0;
        int contextValidRSState = 0;
        
        // Text variables are synchronized before any predicate below is evaluated.
        if (m_varTextSynch != null)
            m_varTextSynch.synchronize();
        if (m_varDescTextSynch != null)
            m_varDescTextSynch.synchronize();

        // handle all the old style predicate stuff
        if (m_vecPredicates != null)
        {
            for (int i = 0; i < m_vecPredicates.size(); i ++)
            {
                Predicate pr = (Predicate) m_vecPredicates.elementAt(i);
                BooleanExpr BExpr = pr.getBooleanExpr();
                boolean fVal = pr.evaluate();
                // Only true results are written. A false result never clears one another predicate
                // set true; resetPredResults in pushEnter clears them.
                if (fVal == true)
                {
                    BExpr.setResult(fVal);
                }
            }
        }
        
        // roll up info from my children, if needed
        if (m_ChildPosHandler != null)
            m_ChildPosHandler.evaluateCollectedContexts ();
        
        // get this states evaluation from itself
        EvalStackElement esElement = (EvalStackElement)m_dp.getEvalStack().pop();
        // esElement is the element pushed by this state's pushEnter. Its flag is true only if some
        // child set it.
        boolean fUpEvalState = true;
        
        // sub-path truth occurs where the truth value of a state is based on what
        // is returned from all the descending states under this state.
        if (m_fEvalSPTOccurance)
        {
        	// Uses the flag that descendants set through setAnyDescSucceeded during this entry.
        	if (m_fEvalAnyDescSuceeded)
        		fUpEvalState = true;
        	else
        		fUpEvalState = false;
        }
        else if (m_nextState == null)
        {
            // childless state passes its own truth value on up
            fUpEvalState = true;
        }
        else
        {
            fUpEvalState = esElement.m_fEvalState;
        }

        // if you have a predicate, then you have the only say
        // whether this state continues to be true or not
        if (fPredExists())
        {
            // if you have a next state, then the predicate is only evaluated
            // when the next state succeeded
            if (m_nextState != null)
            {
                // With a next state, the predicate runs only after the child path succeeded.
                // Otherwise fPredSucceed stays true, and that value reaches setContextValid.
                if (fUpEvalState)
                {
                    fPredSucceed = m_BEFilter.evaluate();
                    fSucceed = fPredSucceed;
                }
                else
                    fSucceed = false;
            }
            // else fSucceed is my own succession
            else
            {
                fPredSucceed = m_BEFilter.evaluate();
                fSucceed = fPredSucceed;
            }
            
            // If we should be collecting this state for POS calcs, add it
            if (m_PosHandler != null) m_PosHandler.addPosElement (m_RSContext, fSucceed);
            
            // set this after adding to the position handler
            if (fSucceed == false)
            {
                fContextInvalid = true;
            }
        }
        
        else
        {
            // no predicate ==> this state is valid only if your next state is valid
            // (if no next state i.e. you are a leaf, then you're valid as well)
            if (fUpEvalState == false)
            {
                fSucceed = false;
            }
        }

        // Records success before position filtering. It is cleared only by resetAny or
        // resetPosition.
        if (fSucceed)
            m_fAnySucceeded = true;
        
        if (m_fCalcPosition)
        {
            // The position handler may replace the success value. Its popLeave must run on every
            // leave to match pushEnter.
            fSucceed = m_PosHandler.evaluatePredResult (fSucceed);

            if (fSucceed == false)
            {
                fContextInvalid = true; 
            }
            // remove state from history (otherwise positions of output nodes get screwed)
            m_PosHandler.popLeave();
        }
        
        // Reports the value after position filtering. The parent keeps only true reports.
        if (m_stDescSPTruthParent != null)
        {
        	m_stDescSPTruthParent.setAnyDescSucceeded(fSucceed);
        }
        
        if (fRSContextCollected())
        {
            // Without a predicate, a failed child path invalidates the collected context and
            // forces failure, even if the position handler returned true.
            if ((fPredExists() == false) && (fUpEvalState == false))
            {
                // no succeeding child & no corresponding pred
                fContextInvalid = true;
                fSucceed = false;
            }
            if (fContextInvalid) 
            {
                    setContextValid (false, fPredSucceed);
            }
            else
            {
                // When both flags are set, the second check wins and the state is ATTR_PART. The action
                // is ELEM_PART only when getNdEmit(NDEMIT_HIDETAG) is false.
                if (getNdEmit(NDEMIT_TEXTONLY))
                {
                    contextValidRSState = RSCollector.TEXT_PART;
                    
                    if (getNdEmit(NDEMIT_HIDETAG) == false)
                        contextValidAction = RSCollector.ELEM_PART;
                }
                
                if (getNdEmit(NDEMIT_ATTRIBONLY))
                {
                    contextValidRSState = RSCollector.ATTR_PART;
                    
                    if (getNdEmit(NDEMIT_HIDETAG) == false)
                        contextValidAction = RSCollector.ELEM_PART;
                }
                
                // With neither flag set, the two-argument form is used.
                if (contextValidRSState == 0)
                {
                    setContextValid (true, fPredSucceed);
                }
                else
                {
                    setContextValid (true, fPredSucceed, (byte) contextValidRSState, (byte) contextValidAction);
                }
            }
        }
        
        // pass the success on to the parent's eval element
        if (fSucceed && m_fEvalReturn)
        {
            // This state's own element was popped above, so the top now belongs to the enclosing
            // state. This only ever sets it true.
            EvalStackElement esParent = (EvalStackElement)m_dp.getEvalStack().peek();
            esParent.m_fEvalState = true;
        }
        
        // At most 1 because the decrement follows. This removes the element added on the outermost
        // pushEnter.
        if (m_varDescTextSynch != null && m_iSelfNestedCount <= 1)
        	m_dp.removeDescTextElement(m_varDescTextSynch);
        
        m_iSelfNestedCount--;
        
        return fSucceed;
    }

    protected boolean popEnter()
    {
    	
        return true;
    }

    public void resetAny()
    {
        m_fAnySucceeded = false;
    }

    /**
     * Clears the variables registered through addPredVar; the predicate list itself is left
     * unchanged.
     */
    private void clearPredicates()
    {
        Variable tempVar;
        
        if (m_vecVars == null)
            return;
        for (int i = 0; i < m_vecVars.size(); i ++)
        {
            tempVar = (Variable) m_vecVars.elementAt(i);
            tempVar.clear();
        }
    }
    
    /**
     * Snapshots are kept on a stack. Each restoreStateData pops the latest one, so saves and
     * restores must nest, and a restore needs an earlier save. The position handler's pushDescData
     * and popDescData follow the same pairing.
     */
    public void saveStateData()
    {
        FilterStateData fsData = new FilterStateData(m_name
                                                    ,initStateData()
                                                    ,m_vecPredicates
                                                    ,m_iSelfNestedCount
                                                    ,this
                                                    ,m_vecPredResults
                                                    ,m_BEFilter);

        // if dataStack is null, then add it, else push
        if (m_dataStack == null)
            m_dataStack=new Stack();

         if (m_PosHandler != null)
            m_PosHandler.pushDescData();
            
        m_dataStack.push(fsData);
        
    }
    
    public void restoreStateData()
    {
        FilterStateData fsdata = (FilterStateData) m_dataStack.pop();
        Variable predVar, predVarCopy;

        resetStateData(fsdata.m_stateData);

        // Now deal with the predicates...
        int iPred=0;
        // iPred counts only predicates with a state variable, in list order. This matches how
        // FilterStateData stored the duplicates, so both loops must skip the same entries.
        for (int i = 0; m_vecPredicates != null && i<m_vecPredicates.size(); i++)
        {
            // get the predicate and determine if it was pushed onto the predicate Vector
            // because of a var
            Object obj = m_vecPredicates.elementAt(i);
            String strClass=obj.getClass().getName();
            if (strClass.compareTo("FiltOp") ==0) continue; // done filter expressions
            if (obj instanceof Predicate)
            {
                predVar=null;
                Predicate pred = (Predicate) obj;
                predVar=pred.getStateVar();

                // if the predicate had a variable, restore it...
                if (predVar != null)
                {
                    // Get the Variable Copy from the FilterStateData variable ...
                    predVarCopy = (Variable) fsdata.m_vecStateVars.elementAt(iPred);
                    // The same object means there is nothing to copy back.
                    if (predVarCopy != predVar)
                    {
                        predVar.clear();
                        predVar.setValue(0, (StringData) predVarCopy.getValue(0));
                    }
                    
                    iPred++;
                }
            }
        }

        // handle pred results
        if (fsdata.m_vecPredResults != null)
            for (int i = 0; i < m_vecPredResults.size(); i ++)
            {
                // Only m_fResult is copied back into the live expressions, index by index.
                BooleanExpr beTemp = (BooleanExpr) fsdata.m_vecPredResults.elementAt (i);
                ((BooleanExpr) m_vecPredResults.elementAt (i)).m_fResult = beTemp.m_fResult;
            }
            
        // position handling...
        if (m_PosHandler != null)
            m_PosHandler.popDescData();
            
        // restore the boolean filter results
        if (m_BEFilter != null)
            m_BEFilter.restoreState (fsdata.m_aBoolExprResults);
    }

    public String toString()
    {
        String strDesc=new String();
        String lineSeperator=System.getProperty("line.separator");

        strDesc+=(lineSeperator);
        strDesc+="State type: FilterState"+lineSeperator;

        strDesc+=super.toString();

        strDesc+="m_vecStates: "+lineSeperator;
        for (int i=0; i<m_vecStates.size(); i++)
        {
            State st=(State)m_vecStates.elementAt(i);
            strDesc+="State "+i+":"+st.getName()+lineSeperator;
        }

        // Predicate information
        strDesc+="--Predicate Info--"+lineSeperator;
        for (int i=0; m_vecPredicates != null && i<m_vecPredicates.size(); i++)
        {
            Object obj=m_vecPredicates.elementAt(i);

            if (obj instanceof FiltOp)
            {
                FiltOp vop=(FiltOp)obj;
                strDesc+=(vop.toString());
            }
            else
            {
                Predicate pred=(Predicate)obj;
                strDesc+=(pred.toString());
            }
        }

        return strDesc;
    }

    /**
     * A boolean filter, fixed positions, the superclass rule or a position-calculation need each
     * force emission.
     */
    public boolean fEmitRS()
    {
        // these conditions ensure that nothing can be pruned
        // from a <blah>/cur/*/name/.. sub-path type of query...
        if (m_BEFilter != null)
            return true;
        if (m_aPos != null)
            return true;
        if (super.fEmitRS() == true)
            return true;
        
        // the child is needed for position calculation
        if (m_EmitForPosCalc)
            return true;

        return false;
    }

    /**
     * Also clears m_fAnySucceeded, even when no positions are calculated.
     */
    public void resetPosition ()
    {
        if (m_fCalcPosition)
            m_PosHandler.reset();
        resetAny();
    }
    
    /**
     * Only the boolean filter counts here; entries in m_vecPredicates do not.
     */
    public boolean fPredExists ()
    {
        if (m_BEFilter != null)
            return true;
        return false;
    }
    
    /**
     * True once any predicate was added, since the vector is never set back to null.
     */
    public boolean fNonPosPred()
    {
        if (m_vecPredicates != null)
            return true;
        return false;
    }
    
    public void addParentState (State theState)
    {
        if (m_vecParentStates == null)
            m_vecParentStates = new Vector();
        
        m_vecParentStates.addElement (theState);
    }
    
    // Merges the context, emit state, child states, predicates and
    // text-synch variables of the given state into this state.
    public void mergeState (FilterState theState) throws CompileException
    {
        Vector vecState = null;
        
        if (theState.fRSContextCollected())
            collectRSContext(theState.fRSContextCollected());
            
        // -1 means unset, so the step level is taken only from a state that has one.
        if (theState.m_StepLevel > -1)
            m_StepLevel = theState.m_StepLevel;
        
        
        
        if (getRSEmitState() != 0)
        {
            // 0 means unset. A set emit state is adopted, and two different set values are
            // rejected.
            if (theState.getRSEmitState() != 0 && theState.getRSEmitState() != getRSEmitState())
                throw new CompileException ("Unable to merge two state with different EmitRSType's.");
        }
        else
        {
            if (theState.getRSEmitState() != 0)
                setRSEmitState(theState.getRSEmitState());
        }
                
        
        // add theState's child states
        if ((vecState = theState.getChildStates()) != null)
        {
            for (int i = 0 ; i < vecState.size(); i ++)
                addState((FilterState) vecState.elementAt(i));
        }
        
        // Add theState's predicates into the current state now
        if ((vecState = theState.getPredicates()) != null)
        {
            for (int i = 0; i < vecState.size(); i ++)
                addPredicate ((Predicate)vecState.elementAt(i));
        }
        
        // merge the text synch variables
        if (theState.m_varTextSynch != null)
        {
            Variable tempVar;
            Vector synchVars = theState.m_varTextSynch.getSynchVars();
            for (int i = 0; i < synchVars.size(); i ++)
            {
                tempVar = (Variable) synchVars.elementAt(i);
                // Created only when the other state brings at least one synch variable.
                if (m_varTextSynch==null)
                    m_varTextSynch = new StateVarSynch();
                m_varTextSynch.addSynchVar(tempVar);
            }
        }
        
        if (theState.m_varDescTextSynch != null)
        {
            Variable tempVar;
            Vector synchVars = theState.m_varDescTextSynch.getSynchVars();
            for (int i = 0; i < synchVars.size(); i ++)
            {
                tempVar = (Variable) synchVars.elementAt(i);
                if (m_varDescTextSynch==null)
                    m_varDescTextSynch = new StateVarSynch();
                m_varDescTextSynch.addSynchVar(tempVar);
            }
        }
    }
    
    /**
     * Flags appear in a fixed order. For example, a state with a text variable, positions and a
     * collected context gives "(EmitVar(Txt) POS CNTX)".
     */
    public String getDesc ()
    {
        String strDesc = "";
        
        strDesc += "(";
        if (m_varTextSynch != null || m_varCurName != null || m_vecAttrVars != null)
        {
            strDesc += "EmitVar(";
            if (m_varTextSynch != null)
                strDesc += "Txt";
            if (m_varCurName != null)
                strDesc += " CN";
            if (m_vecAttrVars != null)
                strDesc += " ATTR";
            
            strDesc += ")";
        }
        if (m_fCalcPosition)
            strDesc += " POS";
        if (m_vecPredicates != null && m_vecPredicates.size() > 0)
            strDesc += " CD";
        if (m_fAllChildren)
            strDesc += " *";
        if (m_fDescendingState)
            strDesc += " //";
        
        // add a note about the context...
        if (fRSContextCollected())
            strDesc += " CNTX";
        
        if (getRSEmitState () == EMITDEEP)
            strDesc += " ??";
            
        if (getRSEmitState () == EMITSHALLOW)
            strDesc += " ?";
        
        strDesc += ")";
        
        return strDesc;
    }
    
    /**
     * Null unless setPosHandler was called.
     */
    public Position getPosHandler ()
    {
        if (m_fCalcPosition)
            return m_PosHandler;
        else
            return null;
    }
    
    /**
     * Switches position calculation on. From then on pushEnter, popLeave and resetPosition call
     * the handler, so it must not be null.
     */
    public void setPosHandler (Position cxtHandler)
    {
        m_PosHandler = cxtHandler;
        m_fCalcPosition = true;
    }
    
    // 'theState' is a state that needs POS input from this one
    public void addChildPosState (State theState)
    {
        if (m_vecChildPosStates == null)
            m_vecChildPosStates = new Vector();
        
        m_vecChildPosStates.addElement (theState);
    }
    
    /**
     * Always returns true. The child handler is consulted only when this state calculates
     * positions.
     */
    public boolean fValidPosition () throws Throwable
    {
        // this state determines the position state of its children
        if (m_fCalcPosition && m_ChildPosHandler != null)
            m_ChildPosHandler.fValidPosition();
        return true;
    }
    
    public void appendCharData (String chars)
    {
        if (m_varTextSynch != null)
            m_varTextSynch.appendStateData (chars);
    }
    
    public void addPredVar (Variable theVar)
    {
        if (m_vecVars == null)
            m_vecVars = new Vector();
        m_vecVars.addElement (theVar);
    }

    public void addPredResult (BooleanExpr BExpr)
    {
        if (m_vecPredResults == null)
            m_vecPredResults = new Vector();
        
        m_vecPredResults.addElement (BExpr);
    }
    
    
    public void resetPredResults()
    {
        if (m_vecPredResults == null)
            return;
        
        for (int i = 0; i < m_vecPredResults.size(); i ++)
        {
            ((BooleanExpr) m_vecPredResults.elementAt(i)).setResult (false);
        }
    }
    
    public void addPredicate (Object obj)
    {
        if (m_vecPredicates == null)
            m_vecPredicates = new Vector();
        
        m_vecPredicates.addElement (obj);
    }
    
    /**
     * The filter is created on first use. Any push makes fPredExists and fEmitRS true.
     */
    public void pushBooleanExpr (BooleanExpr bexpr)
    {
        if (m_BEFilter == null)
            m_BEFilter = new BooleanFilter();
        m_BEFilter.pushBooleanExpr(bexpr);
    }
    
    public void pushAnd ()
    {
        if (m_BEFilter == null)
            m_BEFilter = new BooleanFilter();
        m_BEFilter.pushAnd();
    }
    
    public void pushOr ()
    {
        if (m_BEFilter == null)
            m_BEFilter = new BooleanFilter();
        m_BEFilter.pushOr();
    }
    
    public void pushNot ()
    {
        if (m_BEFilter == null)
            m_BEFilter = new BooleanFilter();
        m_BEFilter.pushNot();
    }
    
    /**
     * Sets whether any state under this state succeeded
     * @param fSuceeded whether a descendant state succeeded
     */
    private void setAnyDescSucceeded(boolean fSuceeded)
    {
    	if (fSuceeded)
    		m_fEvalAnyDescSuceeded = true;
    }
    
    public void setDescSPTruthParent (FilterState stParent)
    {
    	m_stDescSPTruthParent = stParent;
    }
    
    public void setSubPathOccurance()
    {
    	m_fEvalSPTOccurance = true;
    }
    public void setPosCalcEmit()
    {
    	m_EmitForPosCalc = true;
    }
    
    public boolean fAnyDescPathSucceeded ()
    {
    	return m_fEvalAnyDescSuceeded;
    }
    
    public void setRootState (boolean fState)
    {
        m_fRootState = fState;
    }
    public boolean isRootState ()
    {
        return m_fRootState;
    }
    public Vector getStates ()
    {
        return m_vecStates;
    }
    public void setPositions (int[] aPos)
    {
        m_aPos = aPos;
    }
    public int[] getPositions ()
    {
        return m_aPos;
    }
    public Vector getParentStates()
    {
        return m_vecParentStates;
    }
    public void setChildPosHandler (Position handler)
    {
        m_ChildPosHandler = handler;
    }
    public Position getChildPosHandler ()
    {
        return m_ChildPosHandler;
    }
    /**
     * With false, popLeave never marks the enclosing state's eval element.
     */
    public void setEvalReturn (boolean fState)
    {
        m_fEvalReturn = fState;
    }
    public void setBEFilter (BooleanFilter newBF)
    {
        m_BEFilter = newBF;
    }
    public BooleanFilter getBEFilter ()
    {
        return m_BEFilter;
    }
    public Vector getPredicates ()
    {
        return m_vecPredicates;
    }
    public boolean isPosEvalPostPred()
    {
        return m_fPosEvalPostPred;
    }
    public void setPosEvalPostPred(boolean fFlag)
    {
        m_fPosEvalPostPred = fFlag;
    }
    
}
