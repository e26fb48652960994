/*
 * Loads one bibliography schema written as .xqs, DTD and XSD through the Schema constructors. Each
 * test checks the content-model tree from getRootNode and the simplified tree from getDisplayTree,
 * both flattened to one line by show. Malformed text of each kind must throw SchemaParseException
 * with the line and column in its message.
 */
package com.pelrivan.sys.xml.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.URL;

import org.junit.Test;

public class SchemaTest {

    // The sample Schema.main reads (test/bib.xqs, by main's URL) into its tree and display tree.
    @Test
    public void xqsSampleGivesTreeAndDisplay() throws Exception {
        // main runs only for its side effects; the file URL below then reads test/bib.xqs relative
        // to the working directory, while the DTD and XSD tests load their files from the
        // classpath.
        Schema.main(new String[0]);
        Schema schema = new Schema(new URL("file", "localhost", "test/bib.xqs"));
        String globals = "";
        // Each global definition adds its simple class name, its value and a blank, which is why
        // the expected string ends in a space.
        for (CMNode def : schema.getRootNode().getChildren()) {
            globals += def.getClass().getSimpleName() + " " + def.getValue() + " ";
        }
        assertEquals("GlobalElementDef bib GlobalElementDef book GlobalElementDef author GlobalElementDef editor"
                + " GlobalGroupDef name GlobalElementDef title GlobalElementDef publisher GlobalElementDef price ", globals);
        assertEquals("AttributesBoth &(Cardinality ONE(LocalAttributeDef year(Cardinality ONE(SimpleTypeRef xs:integer))))"
                + " GroupSequence ,(Cardinality ONE(ElementRef title) Cardinality ONE(GroupParenthesized ((GroupChoice |("
                + "Cardinality +(ElementRef author) Cardinality +(ElementRef editor)))) Cardinality ONE(GroupParenthesized ("
                + "(GroupBoth &(Cardinality ONE(ElementRef publisher) Cardinality ONE(ElementRef price)))))",
                show(schema.getRootNode().getChild(1), false));
        // Display labels join a name, a cardinality other than ONE, and a simple type where there
        // is one, as in "book *" or "last xs:string". A group shows as its operator, and a
        // referenced element such as author appears with its own content.
        assertEquals("bib(book *(&(year xs:integer) title xs:string |(author +(last xs:string first xs:string)"
                + " editor +(last xs:string first xs:string affiliation xs:string)) &(publisher xs:string price xs:decimal)))",
                show(schema.getDisplayTree(), true));
    }

    @Test
    public void dtdGivesTreeAndDisplay() throws Exception {
        Schema schema = new Schema(getClass().getResource("bib.dtd"));
        assertEquals("AttributesBoth &(Cardinality ONE(LocalAttributeDef year(Cardinality ONE(SimpleTypeRef CDATA))))"
                + " Cardinality ONE(GroupSequence ,(Cardinality ONE(ElementRef title) Cardinality ONE(GroupChoice |("
                + "Cardinality +(ElementRef author) Cardinality +(ElementRef editor))) Cardinality ONE(ElementRef publisher)"
                + " Cardinality ONE(ElementRef price)))", show(schema.getRootNode().getChild(1), false));
        // title, the fifth global definition read from bib.dtd, has no child nodes, so the display
        // tree shows it without a type.
        assertEquals("title 0", schema.getRootNode().getChild(4).getValue() + " " + schema.getRootNode().getChild(4).getNumChildren());
        assertEquals("bib(book *(&(year CDATA) title |(author +(last first) editor +(last first affiliation)) publisher price))",
                show(schema.getDisplayTree(), true));
    }

    @Test
    public void xsdGivesTreeAndDisplay() throws Exception {
        Schema schema = new Schema(getClass().getResource("bib.xsd"));
        // In bib.xsd the third global definition is a named group, not an element; its optional
        // price appears as "price ?" in the display tree.
        CMNode sale = schema.getRootNode().getChild(2);
        assertTrue(sale instanceof GlobalGroupDef);
        assertEquals("Cardinality ONE(GroupBoth &(Cardinality ONE(LocalElementDef publisher(Cardinality ONE(SimpleTypeRef"
                + " xs:string))) Cardinality ?(LocalElementDef price(Cardinality ONE(SimpleTypeRef xs:decimal)))))",
                show(sale, false));
        assertEquals("urn:bib", schema.getParser().getTargetNameSpace());
        assertEquals("bib(book *(&(year xs:integer) title xs:string |(author +(last xs:string first xs:string)"
                + " editor +(last xs:string first xs:string)) &(publisher xs:string price ? xs:decimal)))",
                show(schema.getDisplayTree(), true));
    }

    // A named type holding an element of that same type: the inner element is left without content.
    @Test
    public void xsdTypeInsideItselfStops() throws Exception {
        Schema schema = new Schema("tree", "xsd", "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
                + "<xs:element name='node' type='Node'/><xs:complexType name='Node'><xs:sequence>"
                + "<xs:element name='child' type='Node' minOccurs='0' maxOccurs='unbounded'/></xs:sequence>"
                + "</xs:complexType></xs:schema>");
        // The recursive type is expanded only once: child becomes a LocalElementDef with no
        // content node, so building the tree stops instead of following Node again.
        assertEquals("GlobalElementDef node(Cardinality ONE(GroupSequence ,(Cardinality *(LocalElementDef child))))",
                show(schema.getRootNode(), false));
        assertEquals("node(child *)", show(schema.getDisplayTree(), true));
    }

    @Test
    public void malformedSchemaGivesItsPosition() {
        String[][] bad = {
            { "xqs", "define element a {\n  element b,, element c }", "line 2, column 13" },
            { "dtd", "<!ELEMENT a (b, c>", "line 1, column 19" },
            { "xsd", "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>\n<xs:element name='a'></xs:schema>",
                "line 2, column 24" } };
        for (int i = 0; i < bad.length; i++) {
            try {
                new Schema("bad", bad[i][0], bad[i][1]);
                // fail throws an AssertionError, which the SchemaParseException catch does not
                // take, so a schema that parses ends the test with its format as the message.
                fail(bad[i][0]);
            } catch (SchemaParseException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(bad[i][2]));
            }
        }
    }

    /**
     * The children of node as "label(children)", separated by blanks. The label is the class and
     * value of a content-model node, or toString() of a display node.
     */
    private static String show(CMNode node, boolean display) {
        String s = "";
        for (int i = 0; i < node.getNumChildren(); i++) {
            CMNode child = node.getChild(i);
            // Children are joined by one blank, and parentheses appear only around a child that
            // has children of its own; a node with children a and b, where b has child c, prints
            // "a b(c)".
            s += ((i > 0) ? " " : "") + (display ? child.toString() : child.getClass().getSimpleName() + " " + child.getValue())
                    + ((child.getNumChildren() > 0) ? "(" + show(child, display) + ")" : "");
        }
        return s;
    }
}
