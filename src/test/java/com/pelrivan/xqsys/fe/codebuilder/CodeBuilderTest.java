/*
 * Builds filter-state code for a path with a comparison predicate, sends a document with two a
 * elements through it by SAX, and reads the collected results back as text. run installs the
 * source expression before parsing, because setSrcExpr hands the Dispatcher to
 * registerDefaultDocHandler. The SAX converter is then built on that dispatcher.
 */
package com.pelrivan.xqsys.fe.codebuilder;

import static org.junit.Assert.assertEquals;

import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.util.BXEventsToFlexString;
import com.pelrivan.sys.xml.util.SAXToBXConverter;
import com.pelrivan.sys.xml.util.XmlUtil;
import com.pelrivan.xqsys.fe.filtereng.Dispatcher;
import com.pelrivan.xqsys.parser.Parser;
import com.pelrivan.xqsys.xqep.XStrXMLExpr;

import java.io.StringReader;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Paths built into filter states, run over a document: the path's dispatcher is the handler its
 * source is given, so it is taken from there and fed the document's events.
 */
public class CodeBuilderTest {

    private static String run(String query) throws Exception {
        CodeBuilder cb = new CodeBuilder();
        cb.optimizeXPathSubtrees(new Parser(query).getRootNode());
        // The one-element array lets the anonymous class store the dispatcher, since a local
        // variable it captures must be effectively final.
        final Dispatcher[] dp = new Dispatcher[1];
        cb.getXPathExpr().setSrcExpr(new XStrXMLExpr() {
            public void registerDefaultDocHandler(BXDocHandler handler) {
                dp[0] = (Dispatcher) handler;
            }
        });
        SAXToBXConverter events = new SAXToBXConverter(dp[0]);
        XMLReader reader = XmlUtil.getSAXParser();
        XmlUtil.setPreferences(reader, events, events, events);
        reader.parse(new InputSource(new StringReader("<r><a><b>1</b></a><a><b>2</b></a></r>")));
        FlexStringBuffer buf = new FlexStringBuffer();
        BXEventsToFlexString out = new BXEventsToFlexString();
        out.setBuffer(buf);
        dp[0].getRSCollector().registerDocHandler(out);
        dp[0].getRSCollector().emitAll(1, (byte) 0, out);
        return buf.toString();
    }

    @Test
    public void comparisonsKeepTheirOperator() throws Exception {
        // The b values in the document are 1 and 2, so each operator keeps exactly one a; for
        // example, > "1" keeps only the a whose b is 2.
        assertEquals("<a><b>1</b></a>", run("document(\"f.xml\")/r/a[b = \"1\"]"));
        assertEquals("<a><b>2</b></a>", run("document(\"f.xml\")/r/a[b != \"1\"]"));
        assertEquals("<a><b>2</b></a>", run("document(\"f.xml\")/r/a[b > \"1\"]"));
        assertEquals("<a><b>1</b></a>", run("document(\"f.xml\")/r/a[b <= \"1\"]"));
    }
}
