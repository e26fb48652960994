package com.pelrivan.xqsys.xqep.dml;

import static org.junit.Assert.assertEquals;

import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.util.BXEventsToFlexString;
import com.pelrivan.sys.xml.util.NameSpaceRegistry;
import com.pelrivan.xqsys.xqep.XStrXMLExpr;

import org.junit.Test;

/**
 * The node edits, which stand behind the licence check: the edit is joined to its source as
 * CodeBuilder joins it, and the source's document events run through it.
 */
public class UpdateExprTest {

    // REPLACE NODES keeps the target's tag, attributes included, and replaces its children.
    @Test
    public void replaceNodesKeepsTargetAttributes() throws Exception {
        UpdateExpr edit = new UpdateExpr(UpdateExpr.UEF_NODES);
        edit.setNSR(new NameSpaceRegistry());
        edit.setTargetPath("/r/a");
        XStrXMLExpr src = new XStrXMLExpr();
        src.addString("<r><a x=\"1\"><b/>t</a></r>");
        src.registerDefaultDocHandler(edit);
        edit.setSrcExpr(src);
        XStrXMLExpr content = new XStrXMLExpr();
        content.addString("<c/>");
        edit.setNewExpr(content);
        FlexStringBuffer fsb = new FlexStringBuffer();
        BXEventsToFlexString out = new BXEventsToFlexString();
        out.setBuffer(fsb);
        edit.registerDefaultDocHandler(out);
        edit.emit((byte) 3, 1);
        assertEquals("<r><a x='1'><c></c></a></r>", fsb.toString());
    }
}
