/*
 * Builds the matcher chain for a LIKE pattern from its parse node. Children are read from last to
 * first, so each new state wraps the state built after it, and the returned head stands for child
 * 0. For the children "ab" then "%", LikeStateAny(null) is built first and then
 * LikeStateMatchStr(that, "ab"). A node without children yields null.
 */
package com.pelrivan.xqsys.codebuilder;

import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.xqsys.fe.filtereng.LikeState;
import com.pelrivan.xqsys.fe.filtereng.LikeStateAny;
import com.pelrivan.xqsys.fe.filtereng.LikeStateExact;
import com.pelrivan.xqsys.fe.filtereng.LikeStateMatchStr;
import com.pelrivan.xqsys.parser.XQNode;

/**
 * Build the automaton for LIKE predicate
 */
public class LikeStateBuilder {
    LikeState buildLikeStateTree(XQNode node){

    	int nChilds = node.jjtGetNumChildren();
        LikeState linkedState = null;
        XQNode childNode = null;
        for(int i=nChilds-1;i>=0;i--){
            childNode = (XQNode)node.jjtGetChild(i);
            switch (childNode.getID()){
                // A "%" token becomes LikeStateAny; any other wildcard token becomes
                // LikeStateExact.
                case 1001: // LIKE token ("%" or single-char wildcard)
                {
                    String tok= childNode.getValue();
                    if(tok.equals("%"))
                        linkedState = new LikeStateAny(linkedState);
                    else
                        linkedState = new LikeStateExact(linkedState);
                    break;
                }
                case 1002: // LIKE literal match string
                {
                    String str = childNode.getValue();
                    linkedState = new LikeStateMatchStr(linkedState, str);
                    break;
                }
                default:
                    FailUtil.assertFailure();
            }
        }
        return linkedState;
	}
}
