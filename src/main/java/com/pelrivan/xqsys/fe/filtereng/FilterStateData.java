package com.pelrivan.xqsys.fe.filtereng;

import java.util.Vector;

//** Saved copy of a FilterState's data, predicate variables,
//** predicate results and boolean filter results.
public class FilterStateData
{
    String m_name;
    StateData m_stateData;
    Vector m_vecStateVars;
    int m_iSelfNestedCount;
    /**
     * Holds the FilterState the snapshot was taken from.
     */
    FilterState m_state;
    Vector  m_vecPredResults;
    boolean[] m_aBoolExprResults;
    
    //** Constructor
    FilterStateData(String myName
                    ,StateData stateData
                    ,Vector vecPredicates
                    ,int selfNestedCount
                    ,FilterState state
                    ,Vector vecPredResults
                    ,BooleanFilter beFilter)
    {
        this.m_state=state;
        m_name=myName;
        m_stateData=stateData;
        m_iSelfNestedCount=selfNestedCount;
        
        // for all of the predicates in the vecPredicates, we need to
        // store away the state variables (if any).
        Predicate pred;
        Variable predVar=null, predVarCopy;
        // Always null at this point, so a new vector is always created.
        if (m_vecStateVars==null)
            m_vecStateVars=new Vector();
        m_stateData = stateData;
        
        
        for (int i = 0; (vecPredicates != null) && i < vecPredicates.size() ; i++)
        {
            // get the predicate and determine if it was pushed onto the predicate Vector
            //   because of a var
            Object obj = vecPredicates.elementAt(i);
            
            String strClass=obj.getClass().getName();
            // Entries skipped here must match those skipped in restoreStateData, which indexes
            // m_vecStateVars by the same order.
            if (strClass.compareTo("FiltOp") == 0) continue; // done filter expressions
            if (obj instanceof Predicate)
            {

                predVar=null;
                pred = (Predicate) obj;
                predVar=pred.getStateVar();

                // if the predicate had a variable, then save it away... it can
                // change during the run of the program
                if (predVar != null)
                {
                    // duplicate the Variable away...
                    predVarCopy=predVar.duplicate();
                    m_vecStateVars.addElement(predVarCopy);
                }
                
            }
        }

        // We have to maintain the state of the PredResults as well
        // since they can change over time
        if (vecPredResults != null)
        {
            m_vecPredResults=new Vector();
            for (int iPred=0; iPred<vecPredResults.size(); iPred++)
            {
                BooleanExpr BExpr = (BooleanExpr) vecPredResults.elementAt(iPred);
                // Only the result flag is captured; restoreStateData reads nothing else from these
                // copies.
                BooleanExpr BExprDup = new BooleanExpr ();
                BExprDup.m_fResult = BExpr.m_fResult;

                // Copy this object so we capture the state
                m_vecPredResults.addElement(BExprDup);
            }
        }
        
        // Must save away the state of the Boolean Evaluation Filter
        // if it exists...

        if (beFilter != null)
        {
            // The filter's own saved results, passed back to restoreState on restore.
            m_aBoolExprResults=beFilter.saveState();
        }
    }

}
