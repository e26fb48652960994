package com.pelrivan.goxmldb.qryplan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelrivan.goxmldb.AuthenticationInfo;
import com.pelrivan.goxmldb.SystemManager;
import com.pelrivan.goxmldb.TestHome;
import com.pelrivan.goxmldb.XConnection;
import com.pelrivan.goxmldb.XStatement;
import com.pelrivan.goxmldb.serverapi.PropertyManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Statements run through SystemManager (MonolithicCS) with queryplan=ON in GoXMLDb.prop. The plan
 * files are written to the working directory, so each test removes them before and after. The
 * viewer is an Applet, whose constructor refuses headless mode; loadPlan itself needs no display.
 */
public class QryPlanDisplayTest
{
	static final File HTML = new File("GoXMLDb_QryPlan.html");
	static final File QPF = new File("XStream.qpf");
	static XConnection c_conn;
	static String c_query;

	@BeforeClass
	public static void setUp() throws Exception
	{
		System.setProperty("java.awt.headless", "false");
		File home = TestHome.create();
		Files.write(new File(home, "Server/conf/GoXMLDb.prop").toPath(), "queryplan=ON\n".getBytes(),
			StandardOpenOption.APPEND);
		File bib = new File(home, "bib.xml");
		Files.write(bib.toPath(), "<bib><book><title>A</title><price>60</price></book></bib>".getBytes());
		c_query = "FOR $b IN document(\"" + bib + "\")/bib/book WHERE $b/price > 50 RETURN $b/title";
		SystemManager.init();
		c_conn = SystemManager.getServer("MyServer").getConnection(new AuthenticationInfo());
		c_conn.beginTransaction();
	}

	@Before
	@After
	public void removePlanFiles()
	{
		HTML.delete();
		QPF.delete();
	}

	private static void run() throws Exception
	{
		XStatement st = c_conn.createStatement();
		st.execute(c_query, (short) 0).close();
		st.close();
	}

	@Test
	public void htmlPlanWrittenWhenOn() throws Exception
	{
		run();
		String html = new String(Files.readAllBytes(HTML.toPath()));
		assertTrue(html.contains("XpathExpr [<SPAN class=\"QPFExprDetail\">book</SPAN>]"));
	}

	@Test
	public void nothingWrittenWhenOff() throws Exception
	{
		PropertyManager.setProperty("queryplan", "OFF");
		try
		{
			run();
		}
		finally
		{
			PropertyManager.setProperty("queryplan", "ON");
		}
		assertFalse(HTML.exists() || QPF.exists());
	}

	// The engine saves one state plan per path step (book, bib, price, title). The viewer's
	// default file is read back and saved again: the same bytes, so the trees read are those written.
	@Test
	public void viewerReadsTheEnginesPlans() throws Exception
	{
		run();
		byte[] written = Files.readAllBytes(QPF.toPath());
		QryPlanDisplay qpd = new QryPlanDisplay();
		QryPlanNode[] plans = new QryPlanNode[4];
		for (int i = 0; i < plans.length; i++)
			plans[i] = qpd.loadPlan(null, i);
		QPF.delete();
		for (QryPlanNode plan : plans)
			QryPlanDisplay.savePlan(c_query, plan);
		assertArrayEquals(written, Files.readAllBytes(QPF.toPath()));
	}

	// Next on a file that holds a single plan stays on that plan.
	@Test
	public void nextOnSinglePlanKeepsIt() throws Exception
	{
		run();
		QryPlanNode plan = new QryPlanDisplay().loadPlan(null, 0);
		QPF.delete();
		QryPlanDisplay.savePlan(c_query, plan);
		QryPlanDisplay qpd = new QryPlanDisplay();
		assertNotNull(qpd.loadPlan(null, 1));
		assertEquals(0, qpd.getPlanOS());
	}

	// A second displayPlans on the instance that opened the window shows the new plan there.
	@Test
	public void displayPlansTwice() throws Exception
	{
		run();
		QryPlanDisplay qpd = new QryPlanDisplay();
		qpd.displayPlans(qpd.loadPlan(null, 0));
		try
		{
			qpd.displayPlans(qpd.loadPlan(null, 1));
			assertEquals("Query Plan 1", QryPlanDisplay.m_af.getTitle());
		}
		finally
		{
			QryPlanDisplay.m_af.dispose();
		}
	}

	// A plan file of another version gives no plan; once it is re-created, the plans load.
	@Test
	public void loadsAfterOldFileIsRecreated() throws Exception
	{
		QryPlanDisplay qpd = new QryPlanDisplay();
		Files.write(QPF.toPath(), new byte[] { 0, 3, 'o', 'l', 'd' });
		assertNull(qpd.loadPlan(null, 0));
		QPF.delete();
		run();
		assertNotNull(qpd.loadPlan(null, 0));
	}
}
