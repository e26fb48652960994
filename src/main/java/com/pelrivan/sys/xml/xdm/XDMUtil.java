/*
 * Walks an XDM node tree depth-first through getChild and getSibling links, either sending
 * selected nodes to a BXDocHandler or handing them to a NodeProcessor. Each public entry stores
 * its handler or processor and data in static fields that the private recursive walk then reads,
 * so every walk shares them. selectedNode tests each node against a bit mask; an unselected node
 * gets no events, but its descendants are still visited.
 */
package com.pelrivan.sys.xml.xdm;

import com.pelrivan.sys.xml.util.BXDocHandler;

/**
 *
 * Static utility methods applicable to XDM Objects.
 *
 */

public class XDMUtil {

    private static BXDocHandler m_docHandler = null;
    private static NodeProcessor m_ndProc = null;
    private static Object m_obj = null;

    /**
     * Bit flags ORed into a select mask; e.g. XUN_ELEMENT | XUN_TEXT is 10, which selects elements
     * and text nodes only.
     */
    public static byte XUN_ALLNODES      = (byte)0xff; // selects every node kind
    public static byte XUN_DOCUMENT      = (byte)1;
    public static byte XUN_ELEMENT       = (byte)2;
    public static byte XUN_ATTRIBUTE     = (byte)4;
    public static byte XUN_TEXT          = (byte)8;
    public static byte XUN_COMMENT       = (byte)16;
    public static byte XUN_PROCINST      = (byte)32;

    /**
     * Create a unique node ID. Currently always returns 1.
     *
     * @return short
     */
    public static short createUniqueNodeId() {
        return 1;
    }

    public static void traverseNodeTree(XDMNode aNode, byte selectMask, BXDocHandler docHandler) {
        m_docHandler = docHandler;
        traverseEmit(aNode, selectMask);
    }

    public static void traverseNodeTree(XDMNode aNode, byte selectMask, NodeProcessor ndProc, Object processData) {
        m_obj = processData;
        m_ndProc = ndProc;
        traverseObj(aNode, selectMask);
    }

    /**
     * Order is start event, the whole child subtree, end event, then the next sibling by
     * recursion, so recursion deepens once per sibling as well as per level.
     */
    private static boolean traverseEmit(XDMNode aNode, byte selectMask) {
        if (aNode == null)
            return true;

        boolean bStarted = false;
        XDMNode child = null;
        XDMNode sibling = null;

        if (selectMask == XUN_ALLNODES || selectedNode(aNode, selectMask)) {
            aNode.emitStart(m_docHandler);
            bStarted = true;
        }

        child = aNode.getChild();
        traverseEmit(child, selectMask);
        if (bStarted) {
            aNode.emitEnd();
        }

        sibling = aNode.getSibling();
        traverseEmit(sibling, selectMask);

        return true;
    }

    /**
     * Visits aNode and its descendants; children after the first are walked by the loop below, so
     * siblings of the node passed in are not visited. A false from processStart skips the
     * children, and a false from a child stops the remaining siblings.
     */
    private static boolean traverseObj(XDMNode aNode, byte selectMask) {
        if (aNode == null)
            return true;

        boolean bResult = true;

        boolean bStarted = false;
        XDMNode child = null;
        XDMNode sibling = null;

        if (selectMask == XUN_ALLNODES || selectedNode(aNode, selectMask)) {
            bResult = m_ndProc.processStart(aNode, m_obj);
            bStarted = true;
        }

        if (bResult) {
            child = aNode.getChild();
            bResult = traverseObj(child, selectMask);
        }

        if (bResult && child != null) {
            sibling = child.getSibling();
            while (sibling != null && bResult) {
                bResult = traverseObj(sibling, selectMask);
                sibling = sibling.getSibling();
            }
        }

        if (bStarted) {
            // For a started node the result is whatever processEnd returns, replacing a false from
            // its children; processEnd runs even when processStart returned false.
            bResult = m_ndProc.processEnd(aNode);
        }

        return bResult;
    }

    /**
     * The instanceof tests run in order and the first matching kind decides; a node of none of the
     * six kinds is never selected.
     */
    public static boolean selectedNode(XDMNode node, byte selectMask) {
        boolean bSelected = false;

        if (node instanceof XDMDocumentNode && (selectMask & XUN_DOCUMENT) > 0) {
            bSelected = true;
        } else if (node instanceof XDMElementNode && (selectMask & XUN_ELEMENT) > 0) {
            bSelected = true;
        } else if (node instanceof XDMAttributeNode && (selectMask & XUN_ATTRIBUTE) > 0) {
            bSelected = true;
        } else if (node instanceof XDMTextNode && (selectMask & XUN_TEXT) > 0) {
            bSelected = true;
        } else if (node instanceof XDMCommentNode && (selectMask & XUN_COMMENT) > 0) {
            bSelected = true;
        } else if (node instanceof XDMProcessInstNode && (selectMask & XUN_PROCINST) > 0) {
            bSelected = true;
        }

        return bSelected;
    }

}
