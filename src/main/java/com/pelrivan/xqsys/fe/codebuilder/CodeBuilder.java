/*
 * Compiles a parsed path-expression tree into a chain of filter states run by a dispatcher. One
 * pass builds a FilterState for each name-test step. Successive steps are linked as next states,
 * and the first path of a step's predicate becomes a child state. Each step node keeps its state
 * through setData, so the later passes that read getData depend on that first pass having run.
 * Predicate tests, emit and collect flags, a start prefix, step levels, nest counters for "//"
 * steps and ancestor lists are then added in a fixed order, and the result is wrapped in an
 * XPathExpr. A second compile on the same builder triggers an assertion.
 */
package com.pelrivan.xqsys.fe.codebuilder;

import com.pelrivan.sys.util.CompileException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.xml.util.NameSpaceRegistry;
import com.pelrivan.xqsys.fe.filtereng.Dispatcher;
import com.pelrivan.xqsys.fe.filtereng.FilterState;
import com.pelrivan.xqsys.fe.filtereng.NestCounterState;
import com.pelrivan.xqsys.fe.filtereng.State;
import com.pelrivan.xqsys.parser.ParserTreeConstants;
import com.pelrivan.xqsys.parser.ParserUtil;
import com.pelrivan.xqsys.parser.XQNode;
import com.pelrivan.xqsys.xqep.XPathExpr;
import com.pelrivan.xqsys.xqep.XQExpr;

import java.util.Stack;
import java.util.Vector;

/**
 * Holds the state that the passes share: the dispatcher, the StateTreeBuilder, the list of states
 * that precede a "//" and the namespace registry.
 */
public class CodeBuilder {
    private XQNode m_rootPTNode;
    private XQExpr m_XQEPRoot;
    /**
     * Compiled result, null until a build finishes; once it is set, a further build asserts.
     */
    private XPathExpr m_xpe;

    /**
     * Call setNSR first if any name test has a prefix, because prefixes are resolved through the
     * registry while the states are built; fetch the result with getXPathExpr.
     */
    public void optimizeXPathSubtrees(XQNode root) throws CompileException {
        buildOptXpathExpr(root);
    }

    /**
     * The order is fixed: states must exist and be stored on the step nodes before predicates and
     * flags read them, and the start prefix must be in place before step levels, nest counters and
     * parent lists are computed from it.
     */
    private XQExpr buildOptXpathExpr(XQNode root) throws CompileException {
        if (m_xpe != null) {
            FailUtil.assertFailure();
        }

        // Only the first relative path found becomes the main chain, but every relative path in
        // the tree gets its states built and stored on its nodes.
        FilterState fstRoot = buildRootFilterStateTrees(root, null);

        if (m_stb == null) {
            m_stb = new StateTreeBuilder(m_dp);
        }
        // Predicates run before flags so their path states are already linked under the step they
        // qualify.
        initPredicates(root, null);
        initStateProperties(root, null);
        if (m_stb == null) {
            m_stb = new StateTreeBuilder(m_dp);
        }
        // Prepends StartState -> "*" to the chain, makes StartState the dispatcher root and
        // returns it, so the rest of this method works from the start state.
        fstRoot = m_stb.initFilterEng(fstRoot);
        // The second flag pass uses the "*" state as the fallback parent for step nodes that carry
        // no state.
        initStateProperties(root, (FilterState) fstRoot.getNextState());
        m_stb.initStepLevels(fstRoot);
        // Starts outside any "//" scope, so nest counters are added only beneath descending
        // states.
        linkDescStates(fstRoot, false);
        initParentStates(fstRoot, null);

        m_xpe = new XPathExpr();
        m_xpe.setDispatcher(m_dp);
        m_xpe.setRootState(fstRoot);
        return m_xpe;
    }

    private FilterState buildRootFilterStateTrees(XQNode root, FilterState parent)
            throws CompileException {
        FilterState returnState = null;

        // A null node yields null, so a missing child ends that branch quietly.
        if (root == null) {
            return null;
        }
        int id = root.getID();
        switch (id) {

            case ParserTreeConstants.JJTRELATIVEPATHEXPR: // relative path expr
                // A relative path ends the search at this node; its own children are handled by
                // linkRelPathExpr.
                return linkRelPathExpr(root, null);

            default:
                int limit = root.jjtGetNumChildren();
                for (int i = 0; i < limit; i++) {
                    FilterState child = buildRootFilterStateTrees((XQNode) root.jjtGetChild(i), parent);
                    // The first non-null chain wins, but later siblings are still visited, which
                    // builds their states as a side effect.
                    if (returnState == null && child != null) {
                        returnState = child;
                    }
                }
                return returnState;
        }
    }

    /**
     * Turns the children of a relative path, steps alternating with delimiters, into a next-state
     * chain and returns its first state.
     */
    private FilterState linkRelPathExpr(XQNode root, FilterState parent)
            throws CompileException {
        FilterState returnState = null;
        FilterState cState = null;
        FilterState compState = null;
        String compOp = null;
        XQNode curNode;

        if (root == null) {
            return null;
        }
        int limit = root.jjtGetNumChildren();
        for (int i = 0; i < limit; i++) {
            curNode = (XQNode) root.jjtGetChild(i);
            switch (curNode.getID()) {
                case ParserTreeConstants.JJTSTEPEXPR:
                    if (cState == null) {
                        cState = getPathExprFilterState((XQNode) curNode.jjtGetChild(0), parent);
                        returnState = cState;
                        // Stores the state on the step node; initStateProperties, initPredicates
                        // and initCompareOp look it up there.
                        curNode.setData(cState);
                    } else {
                        if (compState != null)
                            cState = compState;
                        compState = getPathExprFilterState((XQNode) curNode.jjtGetChild(0), parent);
                        cState.setNextState(compState);
                        curNode.setData(compState);
                    }
                    // link descending axes
                    if (cState != null && compOp != null && compOp.equals("//")) {
                        if (m_vecDescStates == null) {
                            m_vecDescStates = new Vector();
                        }
                        m_vecDescStates.addElement(cState);
                        cState.setDescending();
                    }
                    break;
                case ParserTreeConstants.JJTSTEPDELIMITER: // comp_op
                    compOp = curNode.getValue();
                    break;
                default:
                    break;
            }
        }
        return returnState;
    }

    /**
     * Builds the filter states for the steps of a path expression.
     */
    private FilterState getPathExprFilterState(XQNode root, FilterState parent)
            throws CompileException {
        // Maps a step's node to a FilterState: name tests create one, function calls give none,
        // and other nodes pass through to their children.
        FilterState cState = null;
        FilterState rState = null;

        if (root == null) {
            return null;
        }
        int id = root.getID();

        switch (id) {
            case ParserTreeConstants.JJTOTHERSTEPEXPR: // step expr
                rState = getPathExprFilterState(root.getChild(0), parent);
                // The second child, if present, holds the step's predicate; its first relative
                // path becomes a child state of this step, and a predicate without one asserts.
                if (root.getChild(1) != null) {
                    cState = buildRootFilterStateTrees(root.getChild(1), rState);
                    if (cState == null)
                        FailUtil.assertFailure();
                    rState.addState(cState);
                }
                return rState;

            case ParserTreeConstants.JJTFUNCTIONCALL:
                // A function-call step produces no state, so the next step in linkRelPathExpr
                // becomes the chain head.
                return null;

            case ParserTreeConstants.JJTNAMETEST: // name
                // Without a prefix node the state gets a null prefix and namespace id 0; a
                // local-part node is assumed to exist.
                XQNode ns = ParserUtil.getNodeOfType(root, ParserTreeConstants.JJTPREFIX);
                XQNode ln = ParserUtil.getNodeOfType(root, ParserTreeConstants.JJTLOCALPART);
                String prefix = null;
                int nsid = 0;
                if (ns != null) {
                    prefix = ns.getValue();
                    nsid = m_nsr.getIDFromPrefix(prefix);
                }

                String localName = ln.getValue();
                FilterState st = new FilterState(prefix, nsid, localName, m_dp);
                return st;

            default:
                // Only the last child's result is kept, even when it is null; for children [name
                // test, function call] this returns null.
                int limit = root.jjtGetNumChildren();
                for (int i = 0; i < limit; i++) {
                    rState = getPathExprFilterState((XQNode) root.jjtGetChild(i),
                            parent);
                }
                return rState;
        }
    }

    /**
     * Null until optimizeXPathSubtrees has finished.
     */
    public XPathExpr getXPathExpr() {
        return m_xpe;
    }

    private void linkStepQualifiers(FilterState parent, XQNode root)
            throws CompileException {
        XQNode qual = ParserUtil.getNodeOfType(root, ParserTreeConstants.JJTPATHEXPR);
        FilterState cState = null;

        while (qual != null) {
            cState = buildRootFilterStateTrees(qual, parent);
            if (cState == null)
                throw new CompileException("Invalid Filter Engine Step Qualifier");
            qual = ParserUtil.getNodeOfType(qual, ParserTreeConstants.JJTPATHEXPR);
            parent.addState(cState);
        }
    }

    // Traverse the parse tree, setting collection and emit flags on states.
    private void initStateProperties(XQNode root, FilterState parent) {
        // cState carries across sibling steps, so a step node without a state inherits the state
        // of the nearest earlier step in the same list, or parent if there is none.
        int id;
        FilterState cState = null;

        if (root == null) {
            return;
        }
        int limit = root.jjtGetNumChildren();
        for (int i = 0; i < limit; i++) {
            XQNode curNode = (XQNode) root.jjtGetChild(i);
            id = curNode.getID();
            switch (id) {

                case ParserTreeConstants.JJTSTEPDELIMITER: // op
                    curNode.getValue();
                    break;
                case ParserTreeConstants.JJTSTEPEXPR:
                    FilterState test = (FilterState) curNode.getData();
                    if (test != null) {
                        cState = test;
                    }
                    // A state that ends its chain is the result step: it collects context and
                    // emits its whole subtree.
                    if (test != null && cState.getNextState() == null) {
                        cState.setRSEmitState(State.EMITDEEP);
                        cState.collectRSContext(true);
                    }
                    // cState may be null if the path expr is being used in predicate
                    if (cState == null) {
                        cState = parent;
                    }
                    // Nested tests such as data() or text() then apply to this step's state.
                    initStateProperties(curNode, cState);
                    break;
                case ParserTreeConstants.JJTDATATEST:
                    // data() and text() set the same flags: collect the node's own text, emit only
                    // text, hide the tag and emit shallowly.
                    if (parent != null) {
                        parent.collectRSContext(true);
                        parent.collectText();
                        parent.setNdEmit(State.NDEMIT_TEXTONLY);
                        parent.setNdEmit(State.NDEMIT_HIDETAG);
                        parent.setRSEmitState(State.EMITSHALLOW);
                    }
                    break;
                case ParserTreeConstants.JJTSTRINGTEST:
                    // string() collects text from all descendants and leaves the emission depth
                    // unchanged.
                    if (parent != null) {
                        parent.collectRSContext(true);
                        parent.collectDescendantText();
                        parent.setNdEmit(State.NDEMIT_TEXTONLY);
                        parent.setNdEmit(State.NDEMIT_HIDETAG);
                    }
                    break;
                case ParserTreeConstants.JJTTEXTTEST:
                    if (parent != null) {
                        parent.collectRSContext(true);
                        parent.collectText();
                        parent.setNdEmit(State.NDEMIT_TEXTONLY);
                        parent.setNdEmit(State.NDEMIT_HIDETAG);
                        parent.setRSEmitState(State.EMITSHALLOW);
                    }
                    break;
                default:
                    initStateProperties(curNode, parent);
            }
        }
    }

    /**
     * parent is the state that a predicate belongs to; at the top level it is null, so plain path
     * steps there gain no exists test.
     */
    private void initPredicates(XQNode root, FilterState parent) throws CompileException {
        int id = root.getID();
        FilterState pathState;
        switch (id) {
            case ParserTreeConstants.JJTOTHERSTEPEXPR: // step expr
                // Only the predicate child is walked; the step's node test needs no predicate
                // work.
                if (root.getChild(1) != null) {
                    initPredicates(root.getChild(1), parent);
                }
                return;
            case ParserTreeConstants.JJTANDEXPR: // and
                initPredicates(root.getChild(0), parent);
                initPredicates(root.getChild(1), parent);
                // The operator is pushed after both operands are built, giving postfix order on
                // the state.
                m_stb.buildFilterOp(parent, StateTreeBuilder.AND);
                return;
            case ParserTreeConstants.JJTOREXPR: // or
                initPredicates(root.getChild(0), parent);
                initPredicates(root.getChild(1), parent);
                m_stb.buildFilterOp(parent, StateTreeBuilder.OR);
                return;
            case ParserTreeConstants.JJTSTEPEXPR:
                pathState = (FilterState) root.getData();
                if (pathState != null && parent != null) {
                    if (m_stb == null) {
                        m_stb = new StateTreeBuilder(m_dp);
                    }
                    // A path inside a predicate becomes an existence test on the qualified state
                    // and is linked under it as a child state.
                    m_stb.buildExists(parent, pathState);
                }
                // Recursing with the step's own state as parent makes nested predicates attach to
                // that step.
                initPredicates(root.getChild(0), pathState);
                return;
            case ParserTreeConstants.JJTEQUALITYEXPR:
            case ParserTreeConstants.JJTRELATIONALEXPR: // comp op
                // A comparison is handled whole here, so its left path is not also built as an
                // exists test.
                initCompareOp(root, parent);
                return;
            default:
                int limit = root.jjtGetNumChildren();
                for (int i = 0; i < limit; i++) {
                    initPredicates((XQNode) root.jjtGetChild(i), parent);
                }
        }
    }

    /**
     * The first child must contain a path node and the third a literal. The second child is the
     * operator (=, !=, <, <=, > or >=), which picks the comparison built.
     */
    private void initCompareOp(XQNode root, FilterState parent) {
        // The left side must contain a step node whose state was stored during building; its data
        // gives the path state being compared.
        XQNode tmp = ParserUtil.getNodeOfType(root.getChild(0), ParserTreeConstants.JJTSTEPEXPR);
        String op = root.getChild(1).getValue();
        // Any operator not listed, "=" included, falls back to EQ; for "<=" the chain ends at LE.
        int compareOp = StateTreeBuilder.EQ;
        if (op.equals("!=")) {
            compareOp = StateTreeBuilder.NE;
        } else if (op.equals(">")) {
            compareOp = StateTreeBuilder.GT;
        } else if (op.equals("<")) {
            compareOp = StateTreeBuilder.LT;
        } else if (op.equals(">=")) {
            compareOp = StateTreeBuilder.GE;
        } else if (op.equals("<=")) {
            compareOp = StateTreeBuilder.LE;
        }
        FilterState pathState = (FilterState) tmp.getData();
        String literalValue = getLitValue(root.getChild(2));
        // A right side with no StringLiteral node under it triggers the assertion.
        if (literalValue == null) {
            FailUtil.assertFailure();
        }
        if (m_stb == null) {
            m_stb = new StateTreeBuilder(m_dp);
        }
        m_stb.buildCompareOp(parent, pathState, compareOp
                , literalValue);
    }

    /**
     * Depth-first search that returns the first string literal in child order, or null if there is
     * none.
     */
    private String getLitValue(XQNode root) {
        XQNode curNode;
        String s = null;

        if (root == null) {
            return null;
        }
        int limit = root.jjtGetNumChildren();
        for (int i = 0; i < limit; i++) {
            curNode = (XQNode) root.jjtGetChild(i);
            int id = curNode.getID();
            switch (id) {
                case ParserTreeConstants.JJTSTRINGLITERAL: // Literal
                    return curNode.getValue();
                default:
                    s = getLitValue(curNode);
                    if (s != null) {
                        return s;
                    }
            }
        }
        return null;
    }

    /**
     * isVarBound is true once the walk is under a state that precedes a "//". While it is set,
     * each state visited gets a nest counter, and every recorded descending state is appended to
     * its states.
     */
    private void linkDescStates(FilterState root, boolean isVarBound) {
        boolean vb = isVarBound;

        int cSize = 0;
        Vector childStates = root.getStates();
        if (childStates != null) {
            // The count is taken on entry, so states appended to root by this call are not walked;
            // in a//b, A is appended to A itself.
            cSize = childStates.size();
        }
        FilterState child;
        if ((child = (FilterState) root.getNextState()) != null) {
            if (child.isDescending()) {
                vb = true;
            }
            if (vb) {
                root.setNestCounter(initWithNCDescStates(root));
            }
            linkDescStates(child, vb);
        }
        if (childStates != null) {
            for (int i = 0; i < cSize; i++) {
                // The flag resets for each child, so one descending branch does not affect its
                // siblings.
                vb = isVarBound;
                FilterState childState = (FilterState) childStates.elementAt(i);
                if (childState.isDescending()) {
                    vb = true;
                }
                if (vb) {
                    // Each call replaces root's counter with a fresh one; the counter from the
                    // last call is the one kept.
                    root.setNestCounter(initWithNCDescStates(root));
                }
                linkDescStates(childState, vb);
            }
        }
    }

    private NestCounterState initWithNCDescStates(State state) {
        // The counter tracks every state recorded by linkRelPathExpr, and the same states are also
        // added to the given state; this assumes at least one "//" was seen.
        NestCounterState ncs = new NestCounterState(null, m_dp);
        for (int i = 0; i < m_vecDescStates.size(); i++) {
            ncs.addState(((State) m_vecDescStates.elementAt(i)));
        }
        for (int i = 0; i < m_vecDescStates.size(); i++) {
            State descState = (State) m_vecDescStates.elementAt(i);
            state.addState(descState);
        }
        return ncs;
    }

    /**
     * Gives each state the states above it, through next and child links, in order from the start:
     * with Start -> * -> A, A gets [Start, *]. One stack is shared across the recursion.
     */
    private void initParentStates(FilterState root, Stack parents) {
        FilterState child;
        Stack thisLevelParents = parents;
        if (parents == null) {
            thisLevelParents = new Stack();
        }
        // A state that already has a parent list is skipped, so a state reached by several paths
        // keeps the parents from the first path.
        if(root.getParentStates() != null) {
            return;
        }
        for (int i = 0; i < thisLevelParents.size(); i++) {
            root.addParentState((FilterState) thisLevelParents.elementAt(i));
        }
        thisLevelParents.push(root);
        if ((child = (FilterState) root.getNextState()) != null) {
            initParentStates(child, thisLevelParents);
        }
        Vector childStates;
        if ((childStates = root.getChildStates()) != null) {
            for (int i = 0; i < childStates.size(); i++) {
                child = (FilterState) childStates.elementAt(i);
                if (child != null) {
                    initParentStates(child, thisLevelParents);
                }
            }
        }
        // Popping restores the stack before the caller moves on to the next sibling.
        thisLevelParents.pop();
    }

    public void setNSR(NameSpaceRegistry nsr) {
        m_nsr = nsr;
    }

    /**
     * One dispatcher is shared by every state, by the StateTreeBuilder and by the compiled
     * XPathExpr.
     */
    private Dispatcher m_dp = new Dispatcher(); // state machine

    private StateTreeBuilder m_stb; // used to construct filter trees

    /**
     * Filled by linkRelPathExpr with the states that precede a "//", and read by
     * initWithNCDescStates.
     */
    private Vector m_vecDescStates = null; // holds all descending states

    /**
     * Resolves name-test prefixes to namespace ids; it is set by setNSR.
     */
    private NameSpaceRegistry m_nsr;
}
