package com.pelrivan.qa.testutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelrivan.goxmldb.TestHome;
import com.pelrivan.sys.util.AssertionFailureError;
import com.pelrivan.sys.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The QA tools run from the repository root: TestNames.txt and the help files are read from there;
 * the suites and their compare/, verify/ files sit next to this class.
 */
public class QaToolsTest {

	private static File cm_dir;
	private Recorder m_out;

	static class Recorder extends TestController {
		StringBuilder m_text = new StringBuilder();
		void print(String s) { m_text.append(s); }
		protected void dialog() { }
	}

	@BeforeClass
	public static void setUp() throws Exception {
		TestHome.create();
		cm_dir = new File(QaToolsTest.class.getResource("all.suite").toURI()).getParentFile();
	}

	@Before
	public void newController() {
		m_out = new Recorder();
		m_out.setStatus(TestController.NEVER_RUN, null);
		TestController.cm_engine = new CommandEngineImpl(m_out);
	}

	// Every command, the comment and the class statement of a suite.
	@Test
	public void runsEveryCommandOfASuite() throws Exception {
		File made = new File(cm_dir, "verify/made.xml");
		made.delete();
		TestController.cm_engine.runSuite(new File(cm_dir, "all.suite"));
		String out = m_out.m_text.toString();
		assertTrue(out, out.startsWith("-- all commands --\n--==( ResultSet: XQry|<a>hello</a> )==--\n<a>hello</a>\n"));
		assertTrue(out, out.contains("Verifying Query: <a>hello</a> against hello.xml -- Verified"));
		assertTrue(out, out.contains("Verify file made.xml created for Query <b>made</b>"));
		assertEquals("<b>made</b>" + System.getProperty("line.separator"), FileUtil.readFile(made.getPath()));
		String prepared = "Param Set\n--==( ResultSet: XQry|FOR $i IN param $p/i RETURN $i )==--\n--Prepared Statement Executed--";
		assertEquals(out, 3, out.split(Pattern.quote(prepared), -1).length);
		assertTrue(out, out.contains("Hello, test tool!"));
		assertFalse(out, out.contains("Error") || out.contains("Unknown Command"));
	}

	// Execute runs the typed script (here an include and an unknown command); Help prints
	// the shipped help files.
	@Test
	public void executesATypedScriptAndPrintsHelp() {
		m_out.runScriptCommand("Suite|" + new File(cm_dir, "inc.suite").getPath() + ";\nNope|x;");
		m_out.print(TestController.ABOUT_HELP_FILE);
		m_out.print(TestController.QUERY_HELP_FILE);
		String out = m_out.m_text.toString();
		assertTrue(out, out.contains("-- included --\n--==( ResultSet: XQry|<c>x | y</c> )==--\n<c>x | y</c>\n"));
		assertTrue(out, out.contains("Unknown Command: Nope"));
		assertTrue(out, out.contains("Class menu: runs") && out.contains("XQryVerify|file|query;"));
	}

	@Test
	public void reportsAResultThatDiffersFromItsExpectedFile() {
		m_out.runSuite(new File(cm_dir, "bad.suite"));
		assertTrue(m_out.m_text.toString(), m_out.m_text.toString().contains(" -- Compare Failed"));
		assertEquals(0, TestController.getSuccessCount());
		assertEquals(1, TestController.getFaultCount());
	}

	// Parameters serve the next query even when it fails; the query after it runs unprepared.
	@Test
	public void parametersEndWithAFailedQuery() {
		m_out.runScriptCommand("XQrySetParam|$p|<a/>;\nXQry|FOR FOR;\nXQry|<plain/>;");
		String out = m_out.m_text.toString();
		assertTrue(out, out.contains("--==( ResultSet: XQry|<plain/> )==--\n<plain></plain>\n"));
	}

	// A query that fails in XQryVerify is named in the report, not its compare file.
	@Test
	public void failedVerifyNamesItsQuery() {
		m_out.runScriptCommand("XQryVerify|hello.xml|FOR FOR;");
		assertTrue(m_out.m_text.toString(), m_out.m_text.toString().contains("Error Running Query: FOR FOR\n"));
	}

	@Test
	public void stopsOnASuiteFileThatDoesNotExist() {
		try {
			TestController.cm_engine.runSuite(new File(cm_dir, "missing.suite"));
			fail();
		} catch (AssertionFailureError e) {
			assertTrue(TestController.isError());
		}
	}

	// CmdTest runs a suite, its class statement too.
	@Test
	public void cmdTestRunsASuite() throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			CmdTest.main(new String[] { new File(cm_dir, "cmd.suite").getPath() });
		} finally {
			System.setOut(stdout);
		}
		String out = bytes.toString();
		assertTrue(out, out.contains("<a>hello</a>\n"));
		assertTrue(out, out.contains("Hello, test tool!"));
	}

	// The typed menu of TestNames.txt (an index, a wrong index, q).
	@Test
	public void consoleToolMenu() throws Exception {
		String out = runConsoleTool("0\n9\nq\n");
		assertTrue(out, out.contains("0\t\t\t\tcom.pelrivan.qa.testutil.test.MyTest"));
		assertTrue(out, out.contains("Hello, test tool!"));
		assertTrue(out, out.contains("Wrong index 9. Try again."));
		assertTrue(out, out.contains("Exiting the loop due to user termination."));
	}

	// The two-argument form for a class and for a suite.
	@Test
	public void consoleToolRunsAClassAndASuite() throws Exception {
		String out = runConsoleTool("", "Class", "com.pelrivan.qa.testutil.test.MultiTest");
		assertTrue(out, out.contains("myTest executed"));
		out = runConsoleTool("", "Suite", new File(cm_dir, "inc.suite").getPath());
		assertTrue(out, out.contains("<c>x | y</c>"));
	}

	private static String runConsoleTool(String input, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-Dxdb.home=" + System.getProperty("xdb.home"), "-cp", System.getProperty("java.class.path"),
				ConsoleTool.class.getName()));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		p.getOutputStream().write(input.getBytes());
		p.getOutputStream().close();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		for (int b; (b = in.read()) != -1; )
			bytes.write(b);
		String out = bytes.toString();
		assertEquals(out, 0, p.waitFor());
		return out;
	}
}
