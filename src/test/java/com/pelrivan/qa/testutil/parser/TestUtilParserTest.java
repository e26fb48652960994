/*
 * Checks that TestUtilParser turns a suite file into a tree whose root has one child per
 * statement. Each statement carries a numeric ID and child nodes that hold its fields' text.
 * Malformed input raises ParseException with its position.
 */
package com.pelrivan.qa.testutil.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TestUtilParserTest {

	@Test
	public void parsesEachStatementKindOfTheExampleSuite() throws Exception {
		File suite = new File(getClass().getResource("example.suite").toURI());
		TSNode root = new TestUtilParser(suite).getRootNode();

		// example.suite yields 15 statements. Only the indices checked below are pinned down; the
		// others are counted but not inspected.
		assertEquals(15, root.getNumChildren());
		assertEquals(4, root.getChild(0).getID());
		assertEquals(Arrays.asList("Example suite: CmdTest example.suite runs it; files named by commands are looked up"),
				values(root.getChild(0)));
		assertEquals(1, root.getChild(2).getID());
		assertEquals(Arrays.asList("XQry", "<greeting>Hello</greeting>"), values(root.getChild(2)));
		// A query that spans lines keeps its newlines and indentation as a single field.
		assertEquals(Arrays.asList("XQry", "<list>\n       <item>1</item>\n       <item>2</item>\n     </list>"),
				values(root.getChild(4)));
		// A '|' inside braces stays part of the query text instead of starting a new field.
		assertEquals(Arrays.asList("XQry", "<r>{ (<a/>, <b/>) | <c/> }</r>"), values(root.getChild(6)));
		// A ';' inside element content does not end the statement.
		assertEquals(Arrays.asList("XQry", "<s>one; two</s>"), values(root.getChild(7)));
		assertEquals(Arrays.asList("XQryVerify", "hello.xml", "<greeting>Hello</greeting>"), values(root.getChild(9)));
		// The class statement has ID 8, and its first child holds the fully qualified class name.
		assertEquals(8, root.getChild(12).getID());
		assertEquals("com.pelrivan.qa.testutil.test.MyTest", root.getChild(12).firstChild().getValue());
		assertEquals(6, root.getChild(14).getID());
		assertEquals(Arrays.asList("more.suite"), values(root.getChild(14)));
	}

	@Test
	public void reportsAStrayCharacterAsParseException() throws Exception {
		try {
			new TestUtilParser("XQry|<a/>;\n<b/>;");
			fail();
		} catch (ParseException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("line 2, column 1"));
		}
	}

	/**
	 * Collects each child's text in order, so a statement compares as a list such as [XQry,
	 * <s>one; two</s>].
	 */
	private static List<String> values(TSNode statement) {
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < statement.getNumChildren(); i++) {
			values.add(statement.getChild(i).getValue());
		}
		return values;
	}
}
