package com.pelrivan.xqsys.fe.codebuilder;

import com.pelrivan.xqsys.fe.filtereng.BooleanExpr;
import com.pelrivan.xqsys.fe.filtereng.Dispatcher;
import com.pelrivan.xqsys.fe.filtereng.EvalStackElement;
import com.pelrivan.xqsys.fe.filtereng.Expression;
import com.pelrivan.xqsys.fe.filtereng.FilterState;
import com.pelrivan.xqsys.fe.filtereng.Predicate;
import com.pelrivan.xqsys.fe.filtereng.State;
import com.pelrivan.xqsys.fe.filtereng.Variable;
import com.pelrivan.xqsys.fe.rsc.RSCollector;

public class StateTreeBuilder {

    private Dispatcher m_dp; // state machine
    private int m_iStepLevels = 0;

    // bool op's nominally stored in state objects
    public static final int AND = 1;
    public static final int OR = 2;
    public static final int NOT = 3;
    // comparision op's for "data items"
    public static final int EQ = 1;
    /**
     * These values overlap with the boolean ops (EQ equals AND), so the meaning depends on the
     * method that takes the value.
     */
    public static final int NE = 2;
    public static final int GT = 3;
    public static final int LT = 4;
    public static final int GE = 5;
    public static final int LE = 6;
    public static final int LIKE = 7;

    public StateTreeBuilder(Dispatcher dp) {
        m_dp = dp;
    }

    /**
     * Return a leaf of the state chain.
     *
     * @param st A state in the state chain.
     * @return the first state found in the subtree that is at the end of a state
     * chain
     */
    static State getLeafState(State st) {
        // st must not be null. Only next links are followed, never child states.
        State next = null, current = st;
        while ((next = current.getNextState()) != null) {
            current = next;
        }
        return current;
    }

    /**
     * Return a expr that is a constant string.
     */
    public static Expression getRightExpr(String op) {
        // The string is stored in slot 0 of the variable.
        Variable v = new Variable();
        Expression re = new Expression(v);
        v.setValue(0, op);
        return re;
    }

    /**
     * (rctx[?],exists)...|son|grandson|... e = exists-expr bex = boolean expr
     */
    public void buildExists(FilterState pstate, FilterState cstate) {
        Variable v = new Variable();
        Expression e = new Expression(v);
        BooleanExpr bex = new BooleanExpr();

        // find states in chain
        FilterState ls = (FilterState) getLeafState(cstate);

        pstate.addPredVar(v);
        ls.collectText();
        ls.addTextSynchVar(v); // for variable out of leaf state
        ls.pushExists(e, bex);
        pstate.pushBooleanExpr(bex);
        cstate.setEvalReturn(false);
        pstate.addState(cstate); // link states
    }

    /**
     * (rctx[1]<=(literal)...) data op e = exists-expr re = right expr bex =
     * boolean expr
     */
    public void buildCompareOp(FilterState pstate, FilterState cstate, int compareOp,
            String literal) {
        Expression e;

        Variable v = new Variable();
        BooleanExpr bex;

        // find value states in chain
        FilterState ls = (FilterState) getLeafState(cstate);

        // indicate that leaf is/might be char value expr
        ls.collectText();
        ls.addTextSynchVar(v); // for variable out of leaf state
        v.setName(ls.getName());
        cstate.setEvalReturn(false);
        pstate.addPredVar(v);
        pstate.addState(cstate); // link states

        e = new Expression(v);
        bex = new BooleanExpr();
        ls.pushCompare(bex, Predicate.ANY, e, getRightExpr(literal), compareOp);

        pstate.addPredResult(bex);
        pstate.pushBooleanExpr(bex);
    }

    /**
     * Pushes an AND, OR or NOT operation onto the state.
     */
    public void buildFilterOp(FilterState fstate, int op) {
        // Any value other than AND or OR pushes NOT.
        if (op == AND) {
            fstate.pushAnd();
        } else if (op == OR) {
            fstate.pushOr();
        } else {
            fstate.pushNot();
        }
    }

    /**
     * Returns the start state, not fstate. The chain is StartState -> "*" -> fstate, and the
     * dispatcher's root and eval stack are set as side effects.
     */
    public FilterState initFilterEng(FilterState fstate) {
        // build filter engine:
        // S -> * -> tree
        FilterState ss = new FilterState(null, 0, "StartState", m_dp); // start state
        State undefState = new FilterState(null, 0, "*", m_dp);
        ss.setNextState(undefState);
        undefState.setNextState(fstate);

        m_dp.setRoot(ss);
        // stack plays role of artificial root
        EvalStackElement ese = new EvalStackElement(false);
        m_dp.getEvalStack().push(ese);

        m_dp.getRSCollector();
        return ss;
    }

    public void initStepLevels(FilterState fst) {
        RSCollector rsc = m_dp.getRSCollector();
        setStepLevels(fst, 1);
        rsc.initStepLevelVector(m_iStepLevels);
    }

    /**
     * States that neither collect context nor emit get -1 and use no level. "XSDocRoot" keeps its
     * current level and also uses none. Only next links are followed. For A (collects), B
     * (neither), C (emits): A=1, B=-1, C=2.
     */
    public void setStepLevels(FilterState fs, int level) {
        int nextLevel = level;
        if(!fs.fCollectRSContext() && !fs.fEmitRS()) {
            fs.setStepLevel(-1);
        } else if(!fs.getName().equals("XSDocRoot")) {
            fs.setStepLevel(level);
            nextLevel++;
        }
        FilterState next = (FilterState) fs.getNextState();
        // This ends as the level offered to the last state in the chain, whether or not that state
        // took it, and it sizes the collector's step level vector.
        m_iStepLevels = level;
        if (next != null) {
            setStepLevels(next, nextLevel);
        }
    }
}
