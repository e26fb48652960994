/*
 * Compiles a schema content-model tree of CMNode objects into a nondeterministic automaton of
 * SchemaState objects whose transitions are keyed on start-element, end-element and attribute
 * events. buildNFA drives repeated passes of buildSubNFA. buildSubNFA dispatches on node kind to
 * builders that combine fragments (SubNFA start and finish pairs) by sequence, choice, both orders
 * and repetition. Each finished fragment is cached as the node's user data, so later passes reuse
 * it. Global element and group definitions are registered by name so reference nodes can link to
 * them; a reference met before its definition yields null and is retried on the next pass. The
 * state-ID counter, the globals list and the shared visited stack carry over between calls until
 * clear or resetStateID.
 */
package com.pelrivan.xqsys.codebuilder;

import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.xml.schema.AttributeDef;
import com.pelrivan.sys.xml.schema.AttributeRef;
import com.pelrivan.sys.xml.schema.AttributesBoth;
import com.pelrivan.sys.xml.schema.CMNode;
import com.pelrivan.sys.xml.schema.Cardinality;
import com.pelrivan.sys.xml.schema.ElementDef;
import com.pelrivan.sys.xml.schema.ElementRef;
import com.pelrivan.sys.xml.schema.GlobalElementDef;
import com.pelrivan.sys.xml.schema.GlobalGroupDef;
import com.pelrivan.sys.xml.schema.GroupBoth;
import com.pelrivan.sys.xml.schema.GroupChoice;
import com.pelrivan.sys.xml.schema.GroupDef;
import com.pelrivan.sys.xml.schema.GroupNone;
import com.pelrivan.sys.xml.schema.GroupParenthesized;
import com.pelrivan.sys.xml.schema.GroupRef;
import com.pelrivan.sys.xml.schema.GroupSequence;
import com.pelrivan.sys.xml.schema.InputNode;
import com.pelrivan.sys.xml.schema.SimpleTypeRef;
import com.pelrivan.sys.xml.schema.XmlBaseType;
import com.pelrivan.xqsys.xqep.SchemaValidateExpr;
import com.pelrivan.xqsys.xqep.schema.AttrState;
import com.pelrivan.xqsys.xqep.schema.AttrsState;
import com.pelrivan.xqsys.xqep.schema.DynTranState;
import com.pelrivan.xqsys.xqep.schema.EndElementState;
import com.pelrivan.xqsys.xqep.schema.LinkageState;
import com.pelrivan.xqsys.xqep.schema.OrState;
import com.pelrivan.xqsys.xqep.schema.RefState;
import com.pelrivan.xqsys.xqep.schema.SchemaState;
import com.pelrivan.xqsys.xqep.schema.StElementState;
import com.pelrivan.xqsys.xqep.schema.Transition;

import java.util.Stack;
import java.util.Vector;

public class SchemaBuilder {

    /**
     * Next state ID handed out by getStateID; each new state takes the current value and the
     * counter then grows by one.
     */
    private int m_curID;
    /**
     * GlobalLookup entries in registration order, searched by name in getNFARef and indexed by
     * getGlobalState and getGlobalName. Created lazily, so it stays null until the first global is
     * added.
     */
    private Vector m_vecGlobals;
    /**
     * Identity stack of visited states shared by duplicateST and getAcceptState. duplicateST pops
     * on return, so for it the stack tracks only the current path; getAcceptState never pops.
     * Callers clear it before a walk that needs a fresh start.
     */
    private Stack m_stkEntered = new Stack();
    /**
     * SSMap pairs from each original state or transition to its copy. The list is rebuilt by every
     * duplicateNFA call and read by fixupRefs and lookupRef.
     */
    private Vector m_ssMap;
    /**
     * Progress flag for the current buildNFA pass. It is reset at the start of each pass and set
     * by the element, attribute, group, sequence, choice and both builders when they complete a
     * fragment.
     */
    private boolean m_fAnySet;
    private static final String errHdr = "Schema definition Error: ";

    /**
     * Drops the registered globals and the visited stack; the state-ID counter and the last
     * duplication map are left as they are.
     */
    public void clear() {
        if (m_vecGlobals != null) {
            m_vecGlobals.clear();
        }
        if (m_stkEntered != null) {
            m_stkEntered.clear();
        }
    }

    /**
     * Repeats passes until buildSubNFA returns a fragment for the root. A pass can return null
     * because a reference was met before its global definition was registered; the next pass finds
     * it in m_vecGlobals and reuses finished nodes from their user data. The check below runs
     * after every pass, successful or not.
     */
    public Object buildNFA(CMNode node) {
        CMNode rootNode = node;
        SubNFA valid = null;
        int loopCnt = 0;
        String errors = "";

        while (valid == null) {
            m_fAnySet = false;
            valid = buildSubNFA(node);
            // Reached when a pass completed no fragment, or on the 102nd pass, when loopCnt is
            // 101. Unresolved reference nodes cause an exception listing them; otherwise
            // FailUtil.assertFailure is called.
            if (!m_fAnySet || loopCnt > 100) {
                // getUndecoratedNodes rewrites each unresolved node's value with a kind prefix
                // such as "GroupRef:", so the message shows the kind next to the name.
                Vector undecoratedNodes = getUndecoratedNodes(rootNode, null);
                if (undecoratedNodes != null) {
                    String errMsg = "Unresolved Schema references:\n";

                    for (int i = 0; i < undecoratedNodes.size(); i++) {
                        CMNode errorNode = (CMNode) undecoratedNodes.elementAt(i);

                        errMsg += errorNode.getValue() + "\n";
                    }

                    throw new RuntimeException(errHdr + errMsg);
                }
                FailUtil.assertFailure("SchemaBuilder.buildNFA failed building NFA.");
            }
            loopCnt++;
        }

        // The accepting state is the finish of the first global element definition found
        // depth-first from the root, which is the DynTranState added by buildGlobalNFA. The
        // returned automaton is that element's start state.
        SubNFA rootNFA = getRootElement(rootNode);
        rootNFA.m_finish.setAccepting(true);
        return rootNFA.m_start;
    }

    /**
     * Depth-first search for the first GlobalElementDef, returning its cached fragment. Children
     * are tried in order and the first non-null result wins; a leaf, or a tree with no such
     * definition, gives null.
     */
    public SubNFA getRootElement(CMNode node) {
        int children = node.getNumChildren();
        SubNFA nfa = null;

        if (node instanceof GlobalElementDef) {
            return (SubNFA) ((GlobalElementDef) node).getUserData();
        }

        if (children == 0) {
            return null;
        }

        for (int i = 0; i < children; i++) {
            CMNode childNode = node.getChild(i);

            if (childNode != null) {
                nfa = getRootElement(childNode);
                if (nfa != null) {
                    return nfa;
                }
            }
        }
        return nfa;
    }

    /**
     * Clears the cached fragment on every descendant, but keeps the user data of node itself. This
     * matters before a rebuild, because each builder reuses a node's user data instead of building
     * again.
     */
    public void clearPTree(CMNode node) {
        if (node == null) {
            return;
        }

        int children = node.getNumChildren();

        if (children == 0) {
            return;
        }

        for (int i = 0; i < children; i++) {
            CMNode childNode = node.getChild(i);

            if (childNode != null) {
                childNode.setUserData(null);
                clearPTree(childNode);
            }
        }
    }

    /**
     * Returns the node's fragment, or null when some reference below it cannot be resolved yet.
     * Most kinds return the fragment cached in user data if there is one, so repeated passes are
     * cheap and a shared node keeps a single fragment. Composite builders read their children's
     * fragments back from user data after building them, so they depend on each child kind caching
     * its result.
     */
    public SubNFA buildSubNFA(CMNode node) {
        int children = node.getNumChildren();
        SubNFA childNFA = null;

        if (node instanceof InputNode) {
            boolean res = true;
            if (children == 0) {
                FailUtil.assertFailure("Empty Input set passed to SchemaBuilder.buildSubNFA");
            }
            // Every child is built even after one fails, so a single pass registers as many
            // globals as it can. The fragment returned is the last child's.
            for (int i = 0; i < children; i++) {
                CMNode childNode = node.getChild(i);

                if (childNode != null) {
                    childNFA = buildSubNFA(childNode);
                    if (childNFA == null) {
                        res = false;
                    }
                }
            }

            return (res) ? childNFA : null;
        } else if (node instanceof ElementDef) {
            SubNFA res = null;

            if (((ElementDef) node).getUserData() == null) {
                res = buildElementDef((ElementDef) node);
                // A global definition gets a trailing DynTranState and is registered under its
                // name for references. The wrapped fragment replaces the plain one cached by
                // buildElementDef or buildGroupDef. A null result leaves the node undecorated for
                // the next pass.
                if (node instanceof GlobalElementDef) {
                    if (res != null) {
                        res = buildGlobalNFA(res);
                        addGlobalDef(node.getValue(), res);
                        node.setUserData(res);
                    }
                }
            } else {
                res = (SubNFA) ((ElementDef) node).getUserData();
            }

            return res;
        } else if (node instanceof GroupDef) {
            SubNFA res = null;

            if (((GroupDef) node).getUserData() == null) {
                res = buildGroupDef((GroupDef) node);
                if (node instanceof GlobalGroupDef) {
                    if (res != null) {
                        res = buildGlobalNFA(res);
                        addGlobalDef(node.getValue(), res);
                        node.setUserData(res);
                    }
                }
            } else {
                res = (SubNFA) ((GroupDef) node).getUserData();
            }

            return res;
        } else if (node instanceof AttributeDef) {
            AttributeDef attributeDef = (AttributeDef) node;

            FailUtil.assertFailure();
        } else if (node instanceof GroupSequence) {
            GroupSequence sequence = (GroupSequence) node;
            return (sequence.getUserData() == null) ? buildGroupSequence((GroupSequence) node)
                    : (SubNFA) sequence.getUserData();
        } else if (node instanceof Cardinality) {
            Cardinality cardinality = (Cardinality) node;
            return (cardinality.getUserData() == null) ? buildCardinality((Cardinality) node)
                    : (SubNFA) cardinality.getUserData();
        } else if (node instanceof GroupChoice) {
            CMNode choice = (GroupChoice) node;
            return (choice.getUserData() == null) ? buildGroupChoice((GroupChoice) node)
                    : (SubNFA) choice.getUserData();
        } else if (node instanceof GroupBoth) {
            CMNode both = (GroupBoth) node;
            return (both.getUserData() == null) ? buildGroupBoth((GroupBoth) node)
                    : (SubNFA) both.getUserData();
        } else if (node instanceof AttributesBoth) {
            CMNode attributes = (AttributesBoth) node;
            return (attributes.getUserData() == null) ? buildAttrsBoth((AttributesBoth) node)
                    : (SubNFA) attributes.getUserData();
        } else if (node instanceof ElementRef) {
            // An EMPTY reference goes to FailUtil.assertFailure. Any other reference is linked to
            // a registered global through buildRef, which gives null until that global exists.
            if (node.getValue().equals("EMPTY")) {
                FailUtil.assertFailure();
            } else {
                return (node.getUserData() == null) ? buildRef(node)
                        : (SubNFA) (node.getUserData());
            }

        } else if (node instanceof AttributeRef) {
            return (node.getUserData() == null) ? buildRef(node)
                    : (SubNFA) node.getUserData();
        } else if (node instanceof GroupRef) {
            return (node.getUserData() == null) ? buildRef(node)
                    : (SubNFA) node.getUserData();
        } else if (node instanceof GroupParenthesized) {

            // Parentheses add no states. The single child is built, and its result is cached on
            // this node.
            SubNFA res = buildSubNFA(node.getChild(0));
            node.setUserData(res);
            return res;
        } else if (node instanceof SimpleTypeRef) {
            throw new RuntimeException("SimpleTypeRef Not currently supported !");
        } else if (node instanceof GroupNone) {
            // A placeholder fragment that buildElementDef leaves out of element content. A new one
            // is made on each call and it is never cached here.
            return new UnsuportedSubNFA();
        }

        FailUtil.assertFailure();
        return childNFA;
    }

    /**
     * Builds an element as start-element, then content, then end-element. Without children the
     * element has no content. With children, every child is built first, and any null defers the
     * whole element to a later pass. The cached fragments are then chained in order, skipping
     * placeholders. Example: children A and B give start(name), A, B, end(name).
     */
    private SubNFA buildElementDef(ElementDef node) {
        SubNFA fAttr = null;
        SubNFA nfa = null;
        int children = node.getNumChildren();

        if (children == 0) {
            nfa = buildElementRefNFA(null, node.getValue(), 0, null);
            node.setUserData(nfa);
        } else {
            SubNFA elem = null;
            boolean res = true;

            for (int i = 0; i < children; i++) {
                CMNode childNode = node.getChild(i);

                if (buildSubNFA(childNode) == null) {
                    res = false;
                }
            }

            if (!res) {
                nfa = null;
                return null;
            }

            elem = null;
            fAttr = null;
            for (int i = 0; i < children; i++) {
                CMNode childNode = node.getChild(i);

                nfa = (SubNFA) childNode.getUserData();
                if (!(nfa instanceof UnsuportedSubNFA)) {
                    if (elem == null) {
                        elem = nfa;
                    } else {
                        childNode = node.getChild(i);
                        elem = buildSequentialNFA(elem, nfa);
                    }
                }
            }

            // If every child was a placeholder, elem is still null and the element is built with
            // no content.
            nfa = buildElementRefNFA(null, node.getValue(), 0, elem);
            node.setUserData(nfa);
        }

        if (nfa.m_start == null || nfa.m_finish == null) {
            FailUtil.assertFailure();
        }

        m_fAnySet = true;
        return nfa;
    }

    /**
     * Builds attributes as one TS_ATTR step: a linkage entry with an attribute transition into an
     * AttrsState that holds one AttrState per child. buildRepetitionNFA with both flags false
     * makes that step optional and repeatable, so zero or more attribute events can pass before
     * leaving.
     */
    private SubNFA buildAttrsBoth(AttributesBoth node) {
        SubNFA nextNFA = null;
        SubNFA nfa = null;
        SchemaState mainState;
        int children = node.getNumChildren();
        AttrsState nxtState = new AttrsState(getStateID());

        mainState = new LinkageState(getStateID()); // entry
        mainState.setTransition(SchemaValidateExpr.TS_ATTR, null, null, nxtState);
        nfa = new SubNFA(mainState, nxtState);

        for (int i = 0; i < children; i++) {
            // buildAttr walks each child's first-child chain and returns null when the chain holds
            // no AttributeDef.
            nxtState.addAttr(buildAttr(node.getChild(i), null));
        }

        nfa = buildRepetitionNFA(nfa, false, false);
        if (nfa != null) {
            if (nfa.m_start == null || nfa.m_finish == null) {
                FailUtil.assertFailure();
            }
        }

        node.setUserData(nfa);
        m_fAnySet = true;
        return nfa;
    }

    private SubNFA buildGroupDef(GroupDef node) {
        SubNFA nextNFA = null;
        SubNFA nfa = null;
        SchemaState mainState;
        int children = node.getNumChildren();

        // Children are built and chained in order as in a sequence. A definition with no children
        // goes to FailUtil.assertFailure.
        if (children != 0) {
            boolean res = true;

            for (int i = 0; i < children; i++) {
                CMNode childNode = node.getChild(i);

                if (buildSubNFA(childNode) == null) {
                    res = false;
                }
            }

            if (!res) {
                nfa = null;
                return null;
            }
            nfa = null;
            nextNFA = null;
            nfa = (SubNFA) node.getChild(0).getUserData();
            for (int i = 1; i < children; i++) {
                nextNFA = (SubNFA) node.getChild(i).getUserData();
                nfa = buildSequentialNFA(nfa, nextNFA);
            }
            node.setUserData(nfa);
        } else {
            FailUtil.assertFailure();
        }

        if (nfa != null) {
            if (nfa.m_start == null || nfa.m_finish == null) {
                FailUtil.assertFailure();
            }
        }

        m_fAnySet = true;
        return nfa;
    }

    /**
     * Builds every child, then folds their cached fragments left to right with buildSequentialNFA;
     * children A, B and C give (A then B) then C. Any null child returns null without caching
     * anything, so the sequence is retried on the next pass.
     */
    private SubNFA buildGroupSequence(GroupSequence node) {
        SubNFA nextNFA = null;
        SubNFA nfa = null;
        SchemaState mainState;
        int children = node.getNumChildren();
        boolean res = true;

        for (int i = 0; i < children; i++) {
            CMNode childNode = node.getChild(i);

            if (buildSubNFA(childNode) == null) {
                res = false;
            }
        }

        if (!res) {
            nfa = null;
            return null;
        }

        nfa = null;
        nextNFA = null;
        nfa = (SubNFA) node.getChild(0).getUserData();
        for (int i = 1; i < children; i++) {
            nextNFA = (SubNFA) node.getChild(i).getUserData();
            nfa = buildSequentialNFA(nfa, nextNFA);
        }

        node.setUserData(nfa);

        if (nfa != null) {
            if (nfa.m_start == null || nfa.m_finish == null) {
                FailUtil.assertFailure();
            }
        }

        m_fAnySet = true;
        return nfa;
    }

    /**
     * Folds the children with buildORNFA in nested pairs: A, B and C give OR(OR(A, B), C), and
     * each level adds an OrState entry and a join state. A single child is returned as it is.
     */
    private SubNFA buildGroupChoice(CMNode node) {
        SubNFA nextNFA = null;
        SubNFA nfa = null;
        int children = node.getNumChildren();
        boolean res = true;

        for (int i = 0; i < children; i++) {
            CMNode childNode = node.getChild(i);

            if (buildSubNFA(childNode) == null) {
                res = false;
            }
        }

        if (res) {
            nfa = null;
            nextNFA = null;
            nfa = (SubNFA) node.getChild(0).getUserData();
            for (int i = 1; i < children; i++) {
                nextNFA = (SubNFA) node.getChild(i).getUserData();
                nfa = buildORNFA(nfa, nextNFA);
            }
        } else {
            return null;
        }

        node.setUserData(nfa);

        if (nfa != null) {
            if (nfa.m_start == null || nfa.m_finish == null) {
                FailUtil.assertFailure();
            }
        }

        m_fAnySet = true;
        return nfa;
    }

    /**
     * Folds the children with buildBothNFA. Two children A and B allow AB or BA. Three children
     * give (AB or BA) followed by C, or C followed by (AB or BA), which is ABC, BAC, CAB and CBA.
     */
    private SubNFA buildGroupBoth(CMNode node) {
        SubNFA nextNFA = null;
        SubNFA nfa = null;
        int children = node.getNumChildren();

        if (children < 2) {
            FailUtil.assertFailure();
        }

        boolean res = true;

        for (int i = 0; i < children; i++) {
            CMNode childNode = node.getChild(i);

            if (buildSubNFA(childNode) == null) {
                res = false;
            }
        }

        if (res) {
            nfa = null;
            nextNFA = null;
            nfa = (SubNFA) node.getChild(0).getUserData();
            for (int i = 1; i < children; i++) {
                nextNFA = (SubNFA) node.getChild(i).getUserData();
                nfa = buildBothNFA(nfa, nextNFA);
            }
        } else {
            return null;
        }

        node.setUserData(nfa);

        if (nfa != null) {
            if (nfa.m_start == null || nfa.m_finish == null) {
                FailUtil.assertFailure();
            }
        }

        m_fAnySet = true;
        return nfa;
    }

    /**
     * Maps the bounds to repetition flags. Bounds of 1..1 or 0..0 return the child unwrapped.
     * Otherwise min 0 adds the bypass, and any max other than 1 adds the loop. Nothing here sets
     * m_fAnySet.
     */
    private SubNFA buildCardinality(Cardinality node) {
        // Example: min 0 and max 1 give isRequired false and isSingle true, so only the bypass is
        // added and the child becomes optional. Min 2 and max 3 give isRequired true and isSingle
        // false, so only the loop is added and the two counts are not kept.
        SubNFA nfa = null;
        SubNFA fInner = null;
        boolean isRequired = true;
        boolean isSingle = false;
        boolean isExactlyOnce = false;
        CMNode childNode = null;

        if (node.getNumChildren() > 1) {
            FailUtil.assertFailure();
        }

        childNode = node.getChild(0);

        if (node.getMin() == 1 && node.getMax() == 1) {
            isExactlyOnce = true;
        }

        if (node.getMin() == 0) {
            isRequired = false;
        }

        if (node.getMax() == 1) {
            isSingle = true;
        }

        nfa = buildSubNFA(childNode);

        if (!isExactlyOnce && (nfa != null)) {
            if (!(node.getMin() == 0 && node.getMax() == 0)) {
                nfa = buildRepetitionNFA(nfa, isRequired, isSingle);
            }
        }

        // The fragment is cached even when it is null. A null user data is read as not built, so a
        // later pass calls this builder again.
        node.setUserData(nfa);

        if (nfa != null && !(nfa instanceof UnsuportedSubNFA)) {
            if (nfa.m_start == null || nfa.m_finish == null) {
                FailUtil.assertFailure();
            }
        }

        return nfa;
    }

    /**
     * Builds an entry linkage state with a start-element(ns, name) transition into a
     * StElementState, then the optional content reached by epsilon, then an end-element(ns, name)
     * transition into an EndElementState, which is the fragment's finish.
     */
    public SubNFA buildElementRefNFA(String ns, String name, int errState,
            SubNFA content) {
        SchemaState entry = null;
        StElementState ref = null;
        EndElementState endState = null;
        entry = new LinkageState(getStateID()); // entry

        // Start Element
        ref = new StElementState(getStateID());
        ref.setElemName(name);
        entry.setTransition(SchemaValidateExpr.TS_START_ELEMENT, ns, name, ref);

        // Middle Section
        StElementState subEntry = ref;
        SchemaState subExit = null;
        SubNFA tmp = null;

        // The end-element transition starts from the content's finish, or from the start-element
        // state itself when there is no content.
        if (content != null) {
            subEntry.setEpsilonTransition(content.m_start);
            subExit = content.m_finish;
        } else {
            subExit = subEntry;
        }

        // End Element
        endState = new EndElementState(getStateID());
        endState.setElemName(name);
        subExit.setTransition(SchemaValidateExpr.TS_END_ELEMENT, ns, name, endState);
        tmp = new SubNFA(entry, endState);

        if (tmp != null) {
            if (tmp.m_start == null || tmp.m_finish == null) {
                FailUtil.assertFailure();
            }
        }

        return tmp;
    }

    /**
     * Joins n1 to n2 by copying the links of n2's start (both epsilon links and the transition)
     * onto n1's finish. n1's finish then acts as n2's start and no extra epsilon step is added.
     * Any links n1's finish already had are replaced, so the builders here hand back finish states
     * that have no links yet.
     */
    public SubNFA buildSequentialNFA(SubNFA n1, SubNFA n2) {
        SchemaState firstFinish = n1.m_finish;
        SchemaState secondStart = n2.m_start;
        firstFinish.m_ETran1 = secondStart.m_ETran1;
        firstFinish.m_ETran2 = secondStart.m_ETran2;
        firstFinish.m_BXDTran = secondStart.m_BXDTran;
        SubNFA nfa = new SubNFA(n1.m_start, n2.m_finish);
        if (nfa != null) {
            if (nfa.m_start == null || nfa.m_finish == null) {
                FailUtil.assertFailure();
            }
        }
        return nfa;
    }

    /**
     * Makes a new OrState with epsilon edges to both starts and a new join state that both
     * finishes reach by epsilon. The join becomes the finish, so a later sequential join
     * overwrites only the join's links.
     */
    public SubNFA buildORNFA(SubNFA n1, SubNFA n2) {
        SchemaState firstStart = n1.m_start;
        SchemaState firstFinish = n1.m_finish;
        SchemaState secondStart = n2.m_start;
        SchemaState secondFinish = n2.m_finish;
        SchemaState orEntry = new OrState(getStateID());
        orEntry.setEpsilonTransition(firstStart);
        orEntry.setEpsilonTransition(secondStart);
        StElementState join = new StElementState(getStateID());
        firstFinish.setEpsilonTransition(join);
        secondFinish.setEpsilonTransition(join);
        SubNFA nfa = new SubNFA(orEntry, join);
        if (nfa != null) {
            if (nfa.m_start == null || nfa.m_finish == null) {
                FailUtil.assertFailure();
            }
        }
        return nfa;
    }

    /**
     * Allows n1 then n2, or n2 then n1. Copies are needed because each sequential join rewrites a
     * finish state, so the same states cannot serve in both orders. The visited stack is cleared
     * before each copy because getAcceptState leaves states on it.
     */
    public SubNFA buildBothNFA(SubNFA n1, SubNFA n2) {
        m_stkEntered.clear();
        SubNFA lCpy = duplicateNFA(n1);
        m_stkEntered.clear();
        SubNFA rCpy = duplicateNFA(n2);
        SubNFA tmp = buildSequentialNFA(n1, n2);
        SubNFA tmp2 = buildSequentialNFA(rCpy, lCpy);
        tmp = buildORNFA(tmp, tmp2);
        if (tmp != null) {
            if (tmp.m_start == null || tmp.m_finish == null) {
                FailUtil.assertFailure();
            }
        }
        return tmp;
    }

    /**
     * Copies every state reachable from tg's start in three steps. duplicateST copies states and
     * transitions and records old-to-new pairs. fixupRefs then points the copies' links at copies.
     * getAcceptState finds the new finish. States already on m_stkEntered are not copied, so the
     * stack must be clear first.
     */
    public SubNFA duplicateNFA(SubNFA tg) {
        SchemaState sub1Start = tg.m_start;
        SchemaState sub1Finish = tg.m_finish;
        m_ssMap = null;

        SchemaState tmp = duplicateST(sub1Start); // recursively duplicate the reachable states
        fixupRefs(tmp);

        // The finish is found by walking the copy's first-link path to a state with no links, not
        // by mapping tg.m_finish.
        SchemaState fFinish = getAcceptState(tmp);
        SubNFA tmpss = new SubNFA(tmp, fFinish);

        if (tmpss != null) {
            if (tmpss.m_start == null || tmpss.m_finish == null) {
                FailUtil.assertFailure();
            }
        }

        return tmpss;
    }

    public SubNFA buildRepetitionNFA(SubNFA n, boolean isRequired, boolean isSingle) {
        /* isRequired false: add a bypass edge from entry to exit */
        /* isSingle false: add a loop edge from finish back to start */
        SchemaState lStart = n.m_start;
        // Example: with isRequired and isSingle both false, n may be passed zero or more times. The edge
        // from n's finish to the new exit is always added.
        SchemaState lEnd = n.m_finish;
        // Fresh entry and exit keep the bypass and loop edges off the fragment's boundary states,
        // so a later buildSequentialNFA, which overwrites the finish's links, cannot remove them.
        SchemaState entry = new LinkageState(getStateID());
        SchemaState exit = new LinkageState(getStateID());

        if (!isRequired) {
            entry.setEpsilonTransition(exit);
        }
        entry.setEpsilonTransition(lStart);
        if (!isSingle) {
            lEnd.setEpsilonTransition(lStart);
        }
        lEnd.setEpsilonTransition(exit);
        n = new SubNFA(entry, exit);
        if (n != null) {
            if (n.m_start == null || n.m_finish == null) {
                FailUtil.assertFailure();
            }
        }
        return n;
    }

    /**
     * IDs grow by one per state and stay unique only until resetStateID.
     */
    public int getStateID() {
        return m_curID++;
    }

    public void resetStateID() {
        m_curID = 0;
    }

    /**
     * At each step it follows the first link present: the transition, then the first epsilon link,
     * then the second. It returns the first state with none of them. Reaching a state already on
     * m_stkEntered returns null; visited states are pushed and never popped.
     */
    public SchemaState getAcceptState(SchemaState nxtState) {
        Transition tmp = null;

        if (fStateEntered(nxtState)) {
            return null;
        }
        m_stkEntered.push(nxtState);

        if (nxtState.getTransition() == null && nxtState.m_ETran1 == null
                && nxtState.m_ETran2 == null) {
            return nxtState;
        } else if ((tmp = nxtState.getTransition()) != null) {
            return getAcceptState(tmp.getNext());
        } else if (nxtState.m_ETran1 != null) {
            return getAcceptState(nxtState.m_ETran1);
        } else if (nxtState.m_ETran2 != null) {
            return getAcceptState(nxtState.m_ETran2);
        }
        return null;
    }

    /**
     * Name-to-fragment entry for a registered global; this class never sets ns.
     */
    class GlobalLookup {

        public String ns;
        public String name;
        public SubNFA data;

        GlobalLookup(String name, SubNFA data) {
            this.name = name;
            this.data = data;
        }
    }

    /**
     * Linear identity search of the visited stack.
     */
    private boolean fStateEntered(SchemaState state) {
        for (int i = 0; i < m_stkEntered.size(); i++) {
            if (state == m_stkEntered.elementAt(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the base-type code of a SimpleTypeRef, looking through Cardinality wrappers. For a
     * Cardinality with several children, the result of the last non-null child wins. A null node,
     * or any other kind, gives 0.
     */
    public int getElementSimpleType(CMNode node) {
        CMNode childNode = null;
        int res = 0;

        if (node == null) {
            return 0;
        }
        int numChildren = node.getNumChildren();

        if (node instanceof Cardinality) {
            for (int j = 0; j < numChildren; j++) {
                childNode = node.getChild(j);

                if (childNode != null) {
                    res = getElementSimpleType(childNode);
                }
            }
            return res;
        } else if (node instanceof SimpleTypeRef) {
            SimpleTypeRef child = (SimpleTypeRef) node;

            return mapToSimpleType(node);
        }
        // Complex or 0
        return 0;
    }

    private int mapToSimpleType(CMNode node) {
        int type = 0;
        // The code comes from XmlBaseType's lookup of the node's value as an XSD type string.
        return XmlBaseType.getTypeFromXsdTypeString(node.getValue());
    }

    //
    //글로벌 참조 관련 메소드 지원
    //
    private SubNFA getNFARef(String ref, boolean fDup) {
        // Exact-name linear search in registration order. With fDup the caller gets a fresh copy
        // instead of the shared fragment, and that copy needs m_stkEntered clear.
        if (m_vecGlobals == null) {
            return null;
        }

        for (int i = 0; i < m_vecGlobals.size(); i++) {
            GlobalLookup lookup = (GlobalLookup) m_vecGlobals.elementAt(i);

            if (lookup.name.equals(ref)) {
                return (fDup) ? duplicateNFA(lookup.data) : lookup.data;
            }
        }
        return null;
    }

    // register global refs.
    private void addGlobalDef(String ref, SubNFA data) {
        // Null data is ignored, and a name that is already registered keeps its first fragment, so
        // each name has one index for getGlobalState and getGlobalName.
        if (data == null) {
            return;
        }

        GlobalLookup lookup = new GlobalLookup(ref, data);

        if (m_vecGlobals == null) {
            m_vecGlobals = new Vector();
        }

        if (getNFARef(ref, false) == null) {
            m_vecGlobals.addElement(lookup);
        }
    }

    // 이는 GroupRef, ElementRef, AttributeRef 노드 체크하여 스키마 정의 참조 여부 체크 
    public Vector getUndecoratedNodes(CMNode node, Vector usr) {
        // Collects, depth-first, the reference nodes that still lack a fragment. Each such node's
        // value gains a kind prefix on every call, and nodeExists skips a node whose prefixed
        // value is already listed, ignoring case. Returns the same usr list it was given, or null
        // when nothing is unresolved and none was passed in.
        int children = node.getNumChildren();
        CMNode childRef = null;
        String tag = "";

        if (node instanceof ElementRef || node instanceof AttributeRef || node instanceof GroupRef) {
            if (node.getUserData() == null) {
                if (usr == null) {
                    usr = new Vector();
                }
                if (node instanceof ElementRef) {
                    tag = "ElementRef:";
                } else if (node instanceof AttributeRef) {
                    tag = "AttributeRef:";
                } else if (node instanceof GroupRef) {
                    tag = "GroupRef:";
                }

                node.setValue(tag + node.getValue());

                if (!nodeExists(node, usr)) {
                    usr.addElement(node);
                }
            }
        }

        for (int i = 0; i < children; i++) {
            CMNode childNode = node.getChild(i);

            if (childNode != null) {
                usr = getUndecoratedNodes(childNode, usr);
            }
        }

        return usr;
    }

    /**
     * Compares node values, ignoring case.
     */
    boolean nodeExists(CMNode node, Vector usr) {
        for (int i = 0; i < usr.size(); i++) {
            CMNode test = (CMNode) usr.elementAt(i);

            if (test.getValue().equalsIgnoreCase(node.getValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * One old-to-new pair for a state or a transition, kept in m_ssMap while a fragment is copied.
     */
    class SSMap {

        public Object m_ssOld;
        public Object m_ssNew;

        SSMap(Object m_ssOld, Object m_ssNew) {
            this.m_ssOld = m_ssOld;
            this.m_ssNew = m_ssNew;
        }
    }

    ///////////////////////////////////////////////////////
    // 서브 NFA 복제 처리 메소드
    ///////////////////////////////////////////////////////
    protected SchemaState duplicateST(SchemaState tg) { // recursively duplicate states and transitions
        // Depth-first copy. The state stays pushed while its successors are copied and is popped
        // afterwards, so only states on the current path are skipped; this stops cycles made by
        // loop edges. A state reached by two paths is copied on each path, and lookupRef uses the
        // first pair recorded.
        if (fStateEntered(tg)) {
            return null;
        }

        m_stkEntered.push(tg);
        SchemaState tmp = tg.duplicate(getStateID());

        if (m_ssMap == null) {
            m_ssMap = new Vector();
        }

        SSMap m = new SSMap(tg, tmp);

        m_ssMap.addElement(m);

        if (tg.m_BXDTran != null) {
            // The transition is copied and mapped as well, so fixupRef can retarget both the
            // state's transition link and the transition's next state.
            Transition tmp2 = tg.m_BXDTran.duplicate();
            SSMap m2 = new SSMap(tg.m_BXDTran, tmp2);
            m_ssMap.addElement(m2);
            duplicateST(tg.m_BXDTran.getNext());
        }
        if (tg.m_ETran1 != null) {
            duplicateST(tg.m_ETran1);
        }
        if (tg.m_ETran2 != null) {
            duplicateST(tg.m_ETran2);
        }

        // The pop must return tg; anything else means pushes and pops are out of step.
        if ((SchemaState) m_stkEntered.pop() != tg) {
            FailUtil.assertFailure();
        }

        return tmp;
    }

    private void fixupRefs(SchemaState tg) {
        // Until this loop runs, the copies' links can still point at originals. Every link is
        // replaced through lookupRef, which calls FailUtil.assertFailure when a target was never
        // copied.
        for (int i = 0; i < m_ssMap.size(); i++) {
            fixupRef(((SSMap) m_ssMap.elementAt(i)).m_ssNew);
        }
    }

    private void fixupRef(Object obj) {
        if (obj instanceof Transition) {
            Transition tmp = (Transition) obj;

            tmp.setNext((SchemaState) lookupRef(tmp.getNext()));
        } else {
            SchemaState tmp = (SchemaState) obj;

            if (tmp.m_BXDTran != null) {
                tmp.m_BXDTran = (Transition) lookupRef(tmp.m_BXDTran);
            }
            if (tmp.m_ETran1 != null) {
                tmp.m_ETran1 = (SchemaState) lookupRef(tmp.m_ETran1);
            }
            if (tmp.m_ETran2 != null) {
                tmp.m_ETran2 = (SchemaState) lookupRef(tmp.m_ETran2);
            }
        }
    }

    Object lookupRef(Object obj) {
        // Linear identity search; the first pair whose original matches wins.
        for (int i = 0; i < m_ssMap.size(); i++) {
            SSMap m = (SSMap) m_ssMap.elementAt(i);

            if (m.m_ssOld == obj) {
                return (m.m_ssNew);
            }
        }
        FailUtil.assertFailure();
        return null;
    }

    /**
     * Walks the first-child chain. An AttributeDef starts a new AttrState named after it with type
     * 0, and a SimpleTypeRef sets the type of the state in progress. Any other node is passed
     * through. Returns current at the end of the chain.
     */
    AttrState buildAttr(CMNode node, AttrState current) {
        AttrState result;

        if (node == null) {
            return current;
        }

        if (node instanceof AttributeDef) {
            // The namespace is null and the type starts at 0. When AttributeDefs are nested down
            // the chain, the deepest one's state is returned.
            AttrState tmp = new AttrState(null, node.getValue(), 0);

            return buildAttr(node.getChild(0), tmp);
        }
        if (node instanceof SimpleTypeRef) {
            if (current != null) {
                current.setType(0);
            }
            return current;
        }
        return buildAttr(node.getChild(0), current);

    }

    /**
     * Adds a DynTranState after the fragment's finish by epsilon and makes it the new finish.
     * buildRef casts a global's finish to DynTranState, so every registered fragment has to pass
     * through here.
     */
    SubNFA buildGlobalNFA(SubNFA nfa) {
        DynTranState dts = new DynTranState(getStateID());
        nfa.m_finish.setEpsilonTransition(dts);
        return new SubNFA(nfa.m_start, dts);
    }

    /**
     * Links to a registered global without copying it: a LinkageState entry leads by epsilon to a
     * RefState that records the global's start and its DynTranState, and the RefState becomes the
     * finish. While the name is unregistered it returns null and caches nothing.
     */
    private SubNFA buildRef(CMNode node) {
        SubNFA fRepeat = null;
        RefState ref = null;
        SchemaState mainState;
        fRepeat = getNFARef(node.getValue(), false);
        if (fRepeat == null) {
            return null;
        }
        ref = new RefState(getStateID());
        ref.setRefName(node.getValue());
        ref.m_ssStart = fRepeat.m_start;
        ref.m_ssDts = (DynTranState) fRepeat.m_finish;
        mainState = new LinkageState(getStateID()); // entry
        mainState.setEpsilonTransition(ref);
        fRepeat = new SubNFA(mainState, ref);
        node.setUserData(fRepeat);
        return fRepeat;

    }

    /**
     * getGlobalState
     *
     * @param index int
     * @return SchemaState
     */
    public SchemaState getGlobalState(int index) {
        // index follows registration order; an index equal to or greater than the count gives
        // null.
        if (index >= m_vecGlobals.size()) {
            return null;
        }
        return ((GlobalLookup) m_vecGlobals.elementAt(index)).data.m_start;
    }

    public String getGlobalName(int index) {
        if (index >= m_vecGlobals.size()) {
            return null;
        }
        return ((GlobalLookup) m_vecGlobals.elementAt(index)).name;
    }

}
