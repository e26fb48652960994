/*
 * Runs the client API with install type ClientServer against a server that TestServer starts
 * inside this JVM, reached through SystemManager.getServer("TestServer"). TestServer.init writes
 * the home and the client configuration that names that server, so setUp calls it before
 * SystemManager.init. Each test opens its own connections, and the run helper turns a statement's
 * whole result into one string so results can be compared as text. Between them the tests cover
 * the login, transactions, results as text and as events, prepared statements, cancel, users,
 * permissions, schemas, logs, error messages from the server, and database statements that stop at
 * the licence check.
 */
package com.pelrivan.goxmldb.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelrivan.goxmldb.AuthenticationInfo;
import com.pelrivan.goxmldb.ClientConfigMgr;
import com.pelrivan.goxmldb.LogMgr;
import com.pelrivan.goxmldb.PermissionSetting;
import com.pelrivan.goxmldb.SchemaInfo;
import com.pelrivan.goxmldb.SchemaMgr;
import com.pelrivan.goxmldb.ServerConfigMgr;
import com.pelrivan.goxmldb.ServerInfo;
import com.pelrivan.goxmldb.SystemManager;
import com.pelrivan.goxmldb.UserMgr;
import com.pelrivan.goxmldb.UserPermissions;
import com.pelrivan.goxmldb.XConnection;
import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.XPreparedStatement;
import com.pelrivan.goxmldb.XResultSet;
import com.pelrivan.goxmldb.XStatement;
import com.pelrivan.goxmldb.client.RemoteServer;
import com.pelrivan.goxmldb.client.Session;
import com.pelrivan.goxmldb.client.protocol.SessionFactory;
import com.pelrivan.goxmldb.common.DbObjectId;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.util.BXEventsToFlexString;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The client API with install type ClientServer against a server started behind the licence check
 * on server.port (the client configuration names it on 127.0.0.1).
 */
public class ClientServerTest
{
	/**
	 * Credentials from the no-argument constructor; every connection and configuration manager
	 * here that is expected to succeed logs in with them.
	 */
	private static final AuthenticationInfo ADMIN = new AuthenticationInfo();

	@BeforeClass
	public static void setUp() throws Exception
	{
		TestServer.init();
		// Passing DEFAULT_PORT makes the server listen on server.port, the port the client
		// configuration names; 25 is the session limit, so the many connections opened across the
		// tests are not turned away.
		TestServer.start(TestServer.DEFAULT_PORT, 25);
		SystemManager.init();
	}

	private static com.pelrivan.goxmldb.Server server() throws XDBException
	{
		// The name comes from the client configuration that TestServer.init wrote.
		return SystemManager.getServer("TestServer");
	}

	/**
	 * Executes the statement with SF_DEFAULT and reads every value into one buffer with
	 * fsbGetAll(buf, false); for "<a>hello</a>" the result is that same text.
	 */
	private static String run(XConnection c, String query) throws XDBException
	{
		FlexStringBuffer buf = new FlexStringBuffer();
		c.createStatement().execute(query, XStatement.SF_DEFAULT).fsbGetAll(buf, false);
		return buf.toString();
	}

	@Test
	public void clientConfigNamesRemoteServers() throws Exception
	{
		// The install type is read from the client configuration written by TestServer.init.
		assertEquals(SystemManager.IT_CLIENT_SERVER, SystemManager.getInstallType());
		ClientConfigMgr cfg = SystemManager.getClientConfigMgr();
		// addServer writes the new entry into XDBClientConfig.xml, which the next lines check on
		// disk.
		cfg.addServer(new ServerInfo("Second", "127.0.0.1", TestServer.port));
		String file = new String(Files.readAllBytes(new File(TestServer.home,
				"Client/conf/XDBClientConfig.xml").toPath()));
		assertTrue(file, file.contains("\"Second\"") && file.contains("\"ClientServer\""));
		// Restarting reads the configuration again, so "Second" is now resolved from the file and
		// comes back as a RemoteServer.
		SystemManager.shutdown();
		SystemManager.init();
		com.pelrivan.goxmldb.Server second = SystemManager.getServer("Second");
		assertTrue(second instanceof RemoteServer);
		second.getConnection(ADMIN).close();
		// Removing the entry again leaves the configuration as it was, and getServerInfo then
		// returns null.
		SystemManager.getClientConfigMgr().removeServer("Second");
		assertNull(SystemManager.getClientConfigMgr().getServerInfo("Second"));
	}

	@Test
	public void loginRefusesWrongPassword() throws Exception
	{
		// A good login first shows that the later failure comes from the password and not from the
		// connection.
		server().getConnection(ADMIN).close();
		try
		{
			server().getConnection(new AuthenticationInfo("administrator", "wrong"));
			fail("wrong password accepted");
		}
		catch (XDBException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("Bad authentication"));
		}
	}

	@Test
	public void transactions() throws Exception
	{
		XConnection c = server().getConnection(ADMIN);
		// A new connection starts with no transaction; commit and rollback each end the one that
		// begin opened.
		assertFalse(c.isTransactionActive());
		c.beginTransaction();
		assertTrue(c.isTransactionActive());
		c.commitTransaction();
		assertFalse(c.isTransactionActive());
		c.beginTransaction();
		c.rollback();
		assertFalse(c.isTransactionActive());
		c.close();
	}

	@Test
	public void statementsAsTextAndEvents() throws Exception
	{
		// The query below reads this file by its path through document().
		File bib = new File(TestServer.home, "bib.xml");
		FileWriter w = new FileWriter(bib);
		w.write("<bib><book><title>A</title><price>40</price></book>"
				+ "<book><title>B</title><price>60</price></book></bib>");
		w.close();
		XConnection c = server().getConnection(ADMIN);
		c.beginTransaction();
		assertEquals("<a>hello</a>", run(c, "<a>hello</a>"));
		XResultSet rs = c.createStatement().execute("FOR $b IN document(\"" + bib.getPath()
				+ "\")/bib/book WHERE $b/price > 50 RETURN $b/title", XStatement.SF_DEFAULT);
		FlexStringBuffer buf = new FlexStringBuffer();
		BXEventsToFlexString events = new BXEventsToFlexString();
		events.setBuffer(buf);
		// emit sends the events of the current value to the registered handler, which writes them
		// as text into buf.
		rs.registerDocHandler(events);
		assertTrue(rs.nextValue());
		rs.emit();
		assertEquals("<title>B</title>", buf.toString());
		assertFalse(rs.nextValue());
		c.commitTransaction();
		c.close();
	}

	@Test
	public void preparedStatementWithParameter() throws Exception
	{
		XConnection c = server().getConnection(ADMIN);
		c.beginTransaction();
		// The parameter $books is bound to a buffer before execute, and the FOR runs over its book
		// elements.
		XPreparedStatement ps = c.prepareStatement("FOR $b IN param $books/book RETURN $b/title");
		ps.fsbSetParam("$books", new FlexStringBuffer("<books><book><title>P</title></book></books>"));
		FlexStringBuffer buf = new FlexStringBuffer();
		ps.execute(XStatement.SF_DEFAULT).fsbGetAll(buf, false);
		assertEquals("<title>P</title>", buf.toString());
		c.commitTransaction();
		c.close();
	}

	// Count over a path, a predicate on ".", a descendant step with a prefix, and a prepared
	// statement executed again before its results were all read.
	@Test
	public void queriesOverFilesAndRunsAgain() throws Exception
	{
		File shop = new File(TestServer.home, "shop.xml");
		FileWriter w = new FileWriter(shop);
		w.write("<shop xmlns:p=\"urn:p\"><item>pen</item><item>ink</item><box><p:tag>t</p:tag></box></shop>");
		w.close();
		String doc = "document(\"" + shop.getPath() + "\")";
		XConnection c = server().getConnection(ADMIN);
		c.beginTransaction();
		// The two item elements give the count 2.
		assertEquals("2", run(c, "Count(" + doc + "/shop/item)"));
		// The predicate compares each item's own text, so only ink is kept.
		assertEquals("<item>ink</item>", run(c, doc + "/shop/item[. = \"ink\"]"));
		// The namespace declaration binds the prefix p, which the descendant step uses to find the
		// element urn:p tag.
		assertEquals("t", run(c, "namespace p = \"urn:p\" " + doc + "//p:tag/text()"));
		XPreparedStatement ps = c.prepareStatement("FOR $b IN param $x/b RETURN $b");
		ps.fsbSetParam("$x", new FlexStringBuffer("<x><b>1</b><b>2</b></x>"));
		// The first execution reads only its first value and leaves the second unread.
		assertTrue(ps.execute(XStatement.SF_DEFAULT).nextValue());
		FlexStringBuffer buf = new FlexStringBuffer();
		// Executing the same prepared statement again starts over and yields both b elements.
		ps.execute(XStatement.SF_DEFAULT).fsbGetAll(buf, false);
		assertEquals("<b>1</b><b>2</b>", buf.toString());
		c.commitTransaction();
		c.close();
	}

	@Test
	public void cancelStopsTheResults() throws Exception
	{
		XConnection c = server().getConnection(ADMIN);
		c.beginTransaction();
		XStatement st = c.createStatement();
		// Two constructed b elements, so one value is still left after the first nextValue; the
		// cancel must be what makes the next call return false.
		XResultSet rs = st.execute("FOR $b IN (<b/>, <b/>) RETURN $b", XStatement.SF_DEFAULT);
		assertTrue(rs.nextValue());
		assertTrue(st.cancel());
		assertFalse(rs.nextValue());
		// A prepared statement is cancelled through the same request.
		assertTrue(c.prepareStatement("<a/>").cancel());
		c.commitTransaction();
		c.close();
	}

	@Test
	public void databaseStatementsEndAtTheLicenceCheck() throws Exception
	{
		XConnection c = server().getConnection(ADMIN);
		// Creating a database, inserting into it and querying it all need a serial number, so each
		// statement must fail with a licensing message.
		String[] statements = { "CREATE DATABASE mydb", "INSERT DOCUMENT <book/> INTO mydb:books",
				"FOR $b IN root(\"mydb:books\")/book RETURN $b" };
		for (int i = 0; i < statements.length; i++)
		{
			c.beginTransaction();
			try
			{
				run(c, statements[i]);
				fail(statements[i] + " ran without a serial number");
			}
			catch (XDBException e)
			{
				assertTrue(e.getMessage(), e.getMessage().contains("Licensing problem:"));
			}
			// Rolling back after each failure lets the next iteration begin a fresh transaction.
			c.rollback();
		}
		c.close();
	}

	@Test
	public void setAndClearPermissions() throws Exception
	{
		ServerConfigMgr cm = server().getServerConfigMgr(ADMIN);
		UserMgr um = cm.getUserMgr();
		um.createUser(new AuthenticationInfo("perm", "pw"));
		// A second UserMgr logged in as perm, used to check that the permission set through the
		// admin connection applies to that user.
		UserMgr asPerm = server().getServerConfigMgr(new AuthenticationInfo("perm", "pw")).getUserMgr();
		XConnection c = server().getConnection(ADMIN);
		c.beginTransaction();
		run(c, "SET PERMISSIONS DENY USER CREATE FOR perm ON SERVER");
		c.commitTransaction();
		// refresh reads the permissions again from the server, so settings sees the change made by
		// the statement.
		um.refresh();
		assertEquals("user/C/D", settings(um, "perm"));
		try
		{
			// perm is denied CREATE on the server, so creating a user as perm must fail.
			asPerm.createUser(new AuthenticationInfo("other", "pw"));
			fail("denied permission not checked");
		}
		catch (XDBException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("permission denied"));
		}
		c.beginTransaction();
		// Clearing the permissions leaves perm with no settings, and the same createUser call then
		// succeeds.
		run(c, "CLEAR PERMISSIONS FOR perm ON USER");
		c.commitTransaction();
		um.refresh();
		assertEquals("", settings(um, "perm"));
		asPerm.createUser(new AuthenticationInfo("other", "pw"));
		c.close();
	}

	/**
	 * Concatenates resource, operation and flag of each setting of the named user with no
	 * separator between settings; returns "" for a user without settings and null for a user that
	 * is not listed.
	 */
	private static String settings(UserMgr um, String user) throws XDBException
	{
		for (Enumeration e = um.getUserPermissionsEnum(); e.hasMoreElements();)
		{
			UserPermissions up = (UserPermissions) e.nextElement();
			if (up.getUserName().equals(user))
			{
				String s = "";
				for (Iterator i = up.getPermissionSettings().iterator(); i.hasNext();)
				{
					PermissionSetting p = (PermissionSetting) i.next();
					s += p.getResource() + "/" + p.getOperation() + "/" + p.getOperationFlag();
				}
				return s;
			}
		}
		return null;
	}

	@Test
	public void users() throws Exception
	{
		UserMgr um = server().getServerConfigMgr(ADMIN).getUserMgr();
		um.createUser(new AuthenticationInfo("bob", "pw"));
		// refresh is called before getUserInfo so the new user is in the manager's list.
		um.refresh();
		assertEquals("bob", um.getUserInfo("bob").getUserName());
		server().getConnection(new AuthenticationInfo("bob", "pw")).close();
		// authenticateUser returns true for the right password but throws for a wrong one, rather
		// than returning false.
		assertTrue(um.authenticateUser("bob", "pw"));
		try
		{
			um.authenticateUser("bob", "wrong");
			fail("wrong password authenticated");
		}
		catch (XDBException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("Bad authentication"));
		}
		um.deleteUser("bob");
		um.refresh();
		assertNull(um.getUserInfo("bob"));
	}

	@Test
	public void userNameOutsideAscii() throws Exception
	{
		UserMgr um = server().getServerConfigMgr(ADMIN).getUserMgr();
		// A name with a Latin-1 letter and a CJK character must come back unchanged after the
		// round trip through the server.
		um.createUser(new AuthenticationInfo("j\u00f6rg\u4e2d", "pw"));
		um.refresh();
		assertEquals("j\u00f6rg\u4e2d", um.getUserInfo("j\u00f6rg\u4e2d").getUserName());
		um.deleteUser("j\u00f6rg\u4e2d");
	}

	@Test
	public void schemas() throws Exception
	{
		SchemaMgr sm = server().getServerConfigMgr(ADMIN).getSchemaMgr();
		String dtd = "<!ELEMENT book (title)><!ELEMENT title (#PCDATA)>";
		sm.addSchema("books", "dtd", "", "", dtd);
		sm.refresh();
		try
		{
			// Adding a schema under a name that exists throws, and the iterator must still hold
			// exactly one schema.
			sm.addSchema("books", "dtd", "", "", dtd);
			fail("duplicate schema added");
		}
		catch (XDBException e)
		{
			Iterator i = sm.getSchemaInfoIterator();
			i.next();
			assertFalse(i.hasNext());
		}
		SchemaInfo si = sm.getSchemaInfo("books");
		// The schema text is stored as a .dtd file under Server/conf/schema, named after the
		// schema.
		assertTrue(new File(TestServer.home, "Server/conf/schema/books.dtd").exists());
		assertEquals(dtd, si.getSchemaText());
		assertTrue(si.getDisplayTree() != null);
		sm.removeSchema("books");
		assertNull(sm.getSchemaInfo("books"));
	}

	@Test
	public void logs() throws Exception
	{
		LogMgr lm = server().getServerConfigMgr(ADMIN).getLogMgr();
		// The server writes to a single log file here.
		Vector names = lm.getFileNames();
		assertEquals(1, names.size());
		FlexStringBuffer buf = new FlexStringBuffer();
		// The text read back must contain the server's log line for a GetLogContent request.
		lm.getContent((String) names.get(0), 1, buf);
		assertTrue(buf.toString(), buf.toString().contains("Request - com.pelrivan.goxmldb.server.job.GetLogContent"));
	}

	@Test
	public void databases() throws Exception
	{
		// No database can be created without a serial number, so the list is empty.
		assertFalse(server().getServerConfigMgr(ADMIN).getDatabaseMgr().getDatabaseInfoEnum().hasMoreElements());
	}

	@Test
	public void unknownObjectIdIsNoSuchObject() throws Exception
	{
		// A raw protocol Session connected straight to the port, without an XConnection, so a
		// request can name an object id the server never issued.
		Session s = SessionFactory.makeSession("godb");
		s.connect(ADMIN, "127.0.0.1", TestServer.port);
		try
		{
			// Closing a statement with id -1 must fail with "No such object".
			s.closeStatement(new DbObjectId(-1));
			fail("unknown id accepted");
		}
		catch (XDBException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("No such object"));
		}
		s.disconnect();
	}

	@Test
	public void statementThatDoesNotParseIsRefused() throws Exception
	{
		XConnection c = server().getConnection(ADMIN);
		c.beginTransaction();
		try
		{
			// An incomplete FOR fails in the parser, which reports the unexpected end of input.
			run(c, "FOR $x IN");
			fail("statement accepted");
		}
		catch (XDBException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("Encountered \"<EOF>\""));
		}
		// The same connection and transaction still run a statement after the parse error.
		assertEquals("<a>ok</a>", run(c, "<a>ok</a>"));
		c.commitTransaction();
		c.close();
	}
}
