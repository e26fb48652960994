package com.pelrivan.goxmlutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelrivan.goxmldb.util.XSCollector;
import com.pelrivan.sys.util.CompileException;
import com.pelrivan.sys.util.EndReachedException;

import java.io.FileNotFoundException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;
import org.xml.sax.InputSource;

// The query methods run the licence check, which refuses here (XUSessionImplTest); these tests
// run what they do after it: new XUResultSetImpl(sources, xupath), then the reads.
public class XUResultSetImplTest {

    private String file(String name) {
        return getClass().getResource(name).getPath();
    }

    private Vector files() {
        return new Vector(Arrays.asList(file("d1.xml"), file("d2.xml")));
    }

    private static Vector strings(String... xml) {
        Vector v = new Vector();
        for (String s : xml)
            v.addElement(new InputSource(new StringReader(s)));
        return v;
    }

    // queryFiles: two files read node by node; bindSB and defBind/rebindNM give each
    // node's data() values, the default where the node has none.
    @Test
    public void queryFilesReadsNodesWithBindings() throws Exception {
        XUResultSet rs = new XUResultSetImpl(files(), "a/b");
        StringBuffer x = new StringBuffer();
        Vector n = new Vector();
        rs.bindSB("b/@x/data()", x);
        rs.defBind("b/n/data()", XUResultSet.IC_VECTOR, "none");
        rs.rebindNM("n", n);
        StringBuffer sb = new StringBuffer();
        String[] nodes = { "<b x=\"1\">one</b>", "<b>two</b>", "<b x=\"2\"><n>three</n></b>" };
        String[] xs = { "1", "", "2" };
        String[] ns = { "[none]", "[none]", "[three]" };
        for (int i = 0; i < nodes.length; i++) {
            sb.setLength(0);
            rs.sbGetNextNode(sb, false);
            assertEquals(nodes[i], sb.toString());
            assertEquals(xs[i], x.toString());
            assertEquals(ns[i], n.toString());
        }
        try {
            rs.sbGetNextNode(sb, false);
            fail();
        } catch (EndReachedException e) {
        }
    }

    // queryInputSources: "//" steps, one node set per document to a registered handler, an
    // empty set for a document without results, and the end after the last document.
    @Test
    public void queryInputSourcesEmitsDocumentNodeSets() throws Exception {
        XUResultSet rs = new XUResultSetImpl(
                strings("<a><b>1</b><c><b>2</b></c></a>", "<a/>", "<a><b>3</b></a>"), "a//b");
        XSCollector xsc = new XSCollector();
        rs.registerDocHandler(xsc);
        for (String set : new String[] { "<b>1</b><b>2</b>", "", "<b>3</b>" }) {
            xsc.reset();
            rs.emitNextDocumentNodeSet();
            assertEquals(set, xsc.toString());
        }
        try {
            rs.emitNextDocumentNodeSet();
            fail();
        } catch (EndReachedException e) {
        }
    }

    // queryString: its string as the one input source, each node set trimmed and appended
    // until the end is reached.
    @Test
    public void queryStringAppendsTrimmedNodeSets() throws Exception {
        XUResultSet rs = new XUResultSetImpl(strings("<a><b> one </b><b>two</b></a>"), "/a/*/text()");
        StringBuffer sb = new StringBuffer();
        try {
            while (true)
                rs.sbGetNextDocumentNodeSet(sb, true);
        } catch (EndReachedException e) {
        }
        assertEquals("one two", sb.toString());
    }

    // CSession.queryFiles: every result over both files as one string; an empty result
    // throws only when asked to.
    @Test
    public void cSessionReadsAllNodesAsOneString() throws Exception {
        StringBuffer rc = new StringBuffer();
        new XUResultSetImpl(files(), "a/*/@x").sbGetAllNodeSet(rc, false);
        assertEquals(" x=\"1\" x=\"2\"", rc.toString());
        try {
            new XUResultSetImpl(files(), "a/d").sbGetAllNodeSet(rc, false, true);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof EndReachedException);
        }
    }

    // Predicates are read by the XQuery parser and built by CodeBuilder over the step: a
    // comparison, and a position, which ends the documents after it with empty sets.
    @Test(timeout = 10000)
    public void predicatesFilterTheSteps() throws Exception {
        StringBuffer sb = new StringBuffer();
        new XUResultSetImpl(files(), "a/b[@x = \"2\"]/n").sbGetAllNodeSet(sb, false);
        assertEquals("<n>three</n>", sb.toString());
        XUResultSet rs = new XUResultSetImpl(files(), "a/b[1]");
        for (String set : new String[] { "<b x=\"1\">one</b>", "" }) {
            sb.setLength(0);
            rs.sbGetNextDocumentNodeSet(sb, false);
            assertEquals(set, sb.toString());
        }
        try {
            rs.sbGetNextDocumentNodeSet(sb, false);
            fail();
        } catch (EndReachedException e) {
        }
    }

    // A prefix in the path resolves through the documents' own declarations, in the first query
    // of the process too.
    @Test
    public void prefixesResolveInTheFirstQuery() throws Exception {
        StringBuffer sb = new StringBuffer();
        new XUResultSetImpl(strings("<q:lib xmlns:q=\"urn:q\"><q:book>A</q:book></q:lib>"), "q:lib/q:book/text()")
            .sbGetAllNodeSet(sb, false);
        assertEquals("A", sb.toString());
    }

    // A binding whose last step is a prefixed attribute gives that attribute's value.
    @Test
    public void prefixedAttributeBindingGivesItsValue() throws Exception {
        XUResultSet rs = new XUResultSetImpl(
                strings("<q:lib xmlns:q=\"urn:q\"><q:book q:id=\"7\">A</q:book></q:lib>"), "q:lib/q:book");
        StringBuffer id = new StringBuffer();
        rs.bindSB("q:book/@q:id/data()", id);
        rs.sbGetNextNode(new StringBuffer(), false);
        assertEquals("7", id.toString());
    }

    // A step that is no name, an empty step, an unclosed predicate, and a binding not ending in
    // data() do not compile.
    @Test
    public void pathsThatDoNotCompile() throws Exception {
        for (String path : new String[] { "a/1b", "a/b/", "a/b[" }) {
            try {
                new XUResultSetImpl(files(), path);
                fail(path);
            } catch (CompileException e) {
                if (!path.endsWith("["))
                    assertEquals("Invalid path: [" + path + "].", e.getMessage());
            }
        }
        try {
            new XUResultSetImpl(files(), "a").defBind("a/b", XUResultSet.DEFAULT_FLAGS, null);
            fail();
        } catch (CompileException e) {
            assertEquals("PathBind:  Invalid path = [a/b].", e.getMessage());
        }
    }

    @Test(expected = FileNotFoundException.class)
    public void missingFileFailsTheQuery() throws Exception {
        new XUResultSetImpl(new Vector(Arrays.asList(file("d1.xml"), "no-such-file.xml")), "a");
    }
}
