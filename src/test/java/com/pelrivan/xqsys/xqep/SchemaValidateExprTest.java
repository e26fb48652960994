package com.pelrivan.xqsys.xqep;

import com.pelrivan.sys.xml.schema.Schema;

import org.junit.Test;

/**
 * The schema check of an inserted document, which stands behind the licence check: the
 * validator is built from a schema as CodeBuilder.buildSVE builds it, then given the events.
 */
public class SchemaValidateExprTest {

    // A repeated optional element makes the schema graph loop through epsilon links alone.
    @Test
    public void repeatedOptionalContentValidates() throws Exception {
        Schema schema = new Schema("t", "xqs", "define element r { (element a?)* } define element a { }");
        SchemaValidateExpr sve = new SchemaValidateExpr();
        sve.setParseTree(schema.getRootNode());
        sve.compileXQ(false);
        sve.bxStartElement("r", 0, 0, 0);
        for (int i = 0; i < 2; i++) {
            sve.bxStartElement("a", 0, 0, 0);
            sve.bxEndElement("a");
        }
        sve.bxEndElement("r");
        sve.bxEndDocument();
    }
}
