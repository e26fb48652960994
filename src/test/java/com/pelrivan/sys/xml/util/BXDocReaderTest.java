package com.pelrivan.sys.xml.util;

import static org.junit.Assert.assertEquals;

import com.pelrivan.sys.util.DataIOStream;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.util.StringTableImpl;
import com.pelrivan.sys.xml.xdm.DocumentInfo;

import java.util.Vector;

import org.junit.Test;

public class BXDocReaderTest {

    // A document goes through a tee to BXDocWriter and straight to BXEventsToFlexString; read back
    // by BXDocReader it gives the same text. It covers the XML declaration, an attribute, text in
    // two events, two ends at once, a comment, non-ASCII text and an end folded into a PI.
    @Test
    public void writtenDocumentReadsBackTheSame() {
        DataIOStream io = new DataIOStream();
        StringTableImpl st = new StringTableImpl();
        FlexStringBuffer direct = new FlexStringBuffer();
        BXEventsToFlexString toDirect = new BXEventsToFlexString();
        toDirect.setBuffer(direct);
        Vector targets = new Vector();
        targets.addElement(new BXDocWriter(io, st));
        targets.addElement(toDirect);
        BXDHTee tee = new BXDHTee();
        tee.setTeeTargets(targets);

        DocumentInfo doc = new DocumentInfo();
        doc.setXMLDeclaration("<?xml version=\"1.0\"?>");
        tee.bxStartDocument(doc);
        tee.bxStartElement("a", 0, 38, 0);
        tee.bxAttribute("x", 0, null, new FlexStringBuffer("1"));
        tee.bxText(new FlexStringBuffer("hel"));
        tee.bxText(new FlexStringBuffer("lo"));
        tee.bxStartElement("b", 0, 38, 0);
        tee.bxStartElement("c", 0, 30, 0);
        tee.bxEndElement("c");
        tee.bxEndElement("b");
        tee.bxComment(new FlexStringBuffer(" note "));
        tee.bxText(new FlexStringBuffer("\u00fc\u20ac!"));
        tee.bxEndElement("a");
        tee.bxProcessingInstruction("pi", "data");
        tee.bxEndDocument();

        FlexStringBuffer replayed = new FlexStringBuffer();
        BXEventsToFlexString toReplayed = new BXEventsToFlexString();
        toReplayed.setBuffer(replayed);
        io.seek(0);
        BXDocReader reader = new BXDocReader(io, st);
        reader.setDocHandler(toReplayed);
        reader.emit();

        String expected = "<?xml version=\"1.0\"?><a x='1'>hello<b><c></c></b><!-- note -->"
                + "\u00fc\u20ac!</a><?pi data?>";
        assertEquals(expected, direct.toString());
        assertEquals(expected, replayed.toString());
    }
}
