package com.pelrivan.goxmldb.monocs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelrivan.goxmldb.AuthenticationInfo;
import com.pelrivan.goxmldb.PermissionSetting;
import com.pelrivan.goxmldb.Server;
import com.pelrivan.goxmldb.SystemManager;
import com.pelrivan.goxmldb.TestHome;
import com.pelrivan.goxmldb.UserMgr;
import com.pelrivan.goxmldb.UserPermissions;
import com.pelrivan.goxmldb.XConnection;
import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.XPreparedStatement;
import com.pelrivan.goxmldb.XResultSet;
import com.pelrivan.goxmldb.XStatement;
import com.pelrivan.goxmldb.serverapi.ServerAuthInfo;
import com.pelrivan.goxmldb.serverapi.ServerSystemManager;
import com.pelrivan.goxmldb.serverapi.SrvUserMgr;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.util.Md5;
import com.pelrivan.sys.xml.util.BXEventsToFlexString;

import java.io.File;
import java.util.Enumeration;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The statement jobs in MonolithicCS through SystemManager: queries over files read with
 * document("path"), prepared statements, cancel, and the permission statements.
 */
public class StatementTest {
    private static final AuthenticationInfo ADMIN = new AuthenticationInfo();
    private static Server cm_server;
    private static XConnection cm_conn;
    private static String cm_bib;
    private static String cm_ns;

    @BeforeClass
    public static void setUp() throws Exception {
        TestHome.create();
        SystemManager.init();
        cm_server = SystemManager.getServer("MyServer");
        cm_conn = cm_server.getConnection(ADMIN);
        cm_conn.beginTransaction();
        cm_bib = new File(StatementTest.class.getResource("bib.xml").toURI()).getPath();
        cm_ns = new File(StatementTest.class.getResource("ns.xml").toURI()).getPath();
    }

    private static String doc(String path) {
        return "document(\"" + path + "\")";
    }

    // Every value of the result set as XML text, joined by '|'.
    private static String values(XResultSet rs) throws XDBException {
        StringBuilder sb = new StringBuilder();
        FlexStringBuffer fsb = new FlexStringBuffer();
        while (rs.nextValue()) {
            rs.fsbGet(fsb, false);
            sb.append(sb.length() == 0 ? "" : "|").append(fsb.toString().trim());
        }
        return sb.toString();
    }

    private static String query(String q) throws XDBException {
        return values(cm_conn.createStatement().execute(q, (short) 0));
    }

    // A FLWR over a file with a constructor, read as text and again as events.
    @Test
    public void runsQueryAsTextAndEvents() throws Exception {
        String q = "FOR $b IN " + doc(cm_bib) + "/bib/book WHERE $b/@year = \"2000\""
            + " RETURN <r id=\"{$b/@id}\">{ $b/title/text() }</r>";
        assertEquals("<r id='b3'>Data on the Web</r>", query(q));

        XResultSet rs = cm_conn.createStatement().execute(q, (short) 0);
        assertTrue(rs.nextValue());
        assertEquals("<r id='b3'>Data on the Web</r>", eventText(rs));
        assertFalse(rs.nextValue());
    }

    // Markup characters in text and attribute values are escaped in the events' XML text.
    @Test
    public void eventsEscapeMarkupCharacters() throws Exception {
        XPreparedStatement ps = cm_conn.prepareStatement("FOR $b IN param $d/t RETURN $b");
        ps.fsbSetParam("$d", new FlexStringBuffer("<d><t a=\"it's\">a &amp; &lt;b&gt;</t></d>"));
        XResultSet rs = ps.execute((short) 0);
        assertTrue(rs.nextValue());
        assertEquals("<t a='it&apos;s'>a &amp; &lt;b&gt;</t>", eventText(rs));
    }

    // The current value as XML text, through the result set's document events.
    private static String eventText(XResultSet rs) throws Exception {
        BXEventsToFlexString events = new BXEventsToFlexString();
        FlexStringBuffer fsb = new FlexStringBuffer();
        events.setBuffer(fsb);
        rs.registerDocHandler(events);
        rs.emit();
        return fsb.toString();
    }

    // A prepared statement with a parameter, run twice with other values bound.
    @Test
    public void runsPreparedStatementWithParameter() throws Exception {
        XPreparedStatement ps = cm_conn.prepareStatement(
            "FOR $b IN param $books/book WHERE $b/@id = \"2\" RETURN $b/title");
        ps.fsbSetParam("$books", new FlexStringBuffer(
            "<books><book id='1'><title>A</title></book><book id='2'><title>B</title></book></books>"));
        assertEquals("<title>B</title>", values(ps.execute((short) 0)));
        ps.fsbSetParam("$books", new FlexStringBuffer(
            "<books><book id='2'><title>C</title></book><book id='2'><title>D</title></book></books>"));
        assertEquals("<title>C</title>|<title>D</title>", values(ps.execute((short) 0)));
        // Executed again before its results were all read, it delivers the new run from the first.
        assertTrue(ps.execute((short) 0).nextValue());
        assertEquals("<title>C</title>|<title>D</title>", values(ps.execute((short) 0)));
        // Flag 1 runs the query through and returns no result set.
        assertNull(ps.execute((short) 1));
    }

    // After cancel the next fetch delivers nothing, for plain and prepared statements; the
    // next execute runs again.
    @Test
    public void cancelEndsFetching() throws Exception {
        String q = "FOR $b IN " + doc(cm_bib) + "/bib/book RETURN $b/title";
        XStatement st = cm_conn.createStatement();
        XResultSet rs = st.execute(q, (short) 0);
        assertTrue(rs.nextValue());
        assertTrue(st.cancel());
        assertFalse(rs.nextValue());
        assertTrue(st.execute(q, (short) 0).nextValue());

        XPreparedStatement ps = cm_conn.prepareStatement("FOR $b IN param $d/b RETURN $b");
        ps.fsbSetParam("$d", new FlexStringBuffer("<d><b/><b/></d>"));
        rs = ps.execute((short) 0);
        assertTrue(rs.nextValue());
        assertTrue(ps.cancel());
        assertFalse(rs.nextValue());
    }

    // A rule set by SET PERMISSIONS is listed and refuses the user; CLEAR PERMISSIONS
    // removes it. The in-process client managers act for the first user, so bob's request is
    // made on the server-side user manager.
    @Test
    public void setAndClearPermissionsDriveChecks() throws Exception {
        AuthenticationInfo bob = new AuthenticationInfo("bob", "pw");
        UserMgr um = cm_server.getServerConfigMgr(ADMIN).getUserMgr();
        um.createUser(bob);
        SrvUserMgr srvUm = ServerSystemManager.getServerConfigMgr(null).getUserMgr();
        ServerAuthInfo bobSai = srvUm.getAuthInfo("bob",
            new Md5(bob.getEncryptedPassword() + 1).getDigestString(), 1);

        query("SET PERMISSIONS DENY USER CREATE, ALLOW DOCUMENT READ FOR bob ON SERVER");
        assertEquals("document R A|user C D", rules(um, "bob"));
        try {
            srvUm.createUser(bobSai, new ServerAuthInfo("carol", "x"));
            fail("denied user created a user");
        } catch (XDBException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("permission denied"));
        }

        query("CLEAR PERMISSIONS FOR bob ON USER");
        assertEquals("document R A", rules(um, "bob"));
        srvUm.createUser(bobSai, new ServerAuthInfo("carol", "x"));
    }

    private static String rules(UserMgr um, String user) throws XDBException {
        um.refresh();
        for (Enumeration e = um.getUserPermissionsEnum(); e.hasMoreElements();) {
            UserPermissions up = (UserPermissions) e.nextElement();
            if (!up.getUserName().equals(user))
                continue;
            StringBuilder sb = new StringBuilder();
            for (Object o : up.getPermissionSettings()) {
                PermissionSetting ps = (PermissionSetting) o;
                sb.append(sb.length() == 0 ? "" : "|").append(ps.getResource() + " "
                    + ps.getOperation() + " " + ps.getOperationFlag());
            }
            return sb.toString();
        }
        return null;
    }

    // A user without the right to grant (the user group's rule) and a rule for an unknown
    // user are refused.
    @Test
    public void refusesPermissionStatements() throws Exception {
        AuthenticationInfo dan = new AuthenticationInfo("dan", "pw");
        cm_server.getServerConfigMgr(ADMIN).getUserMgr().createUser(dan);
        XConnection c = cm_server.getConnection(dan);
        c.beginTransaction();
        String[][] cases = {
            { "dan", "SET PERMISSIONS ALLOW USER CREATE FOR dan ON SERVER" },
            { "admin", "SET PERMISSIONS DENY USER CREATE FOR nobody ON SERVER" },
        };
        for (String[] cs : cases) {
            try {
                (cs[0].equals("dan") ? c : cm_conn).createStatement().execute(cs[1], (short) 0);
                fail(cs[1]);
            } catch (XDBException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("permission denied"));
            }
        }
    }

    // Paths: descendants, attributes, kind tests, filter and positional predicates.
    @Test
    public void pathsAndPredicates() throws Exception {
        String bib = doc(cm_bib);
        assertEquals(6, query(bib + "//last").split("\\|").length);
        assertEquals("<title>Advanced Programming in the Unix environment</title>",
            query(bib + "/bib/book[2]/title"));
        assertEquals("Data on the Web", query(bib + "/bib/book[@id = \"b3\"]/title/text()"));
        // A predicate on "." tests every item, not only the first.
        assertEquals("Advanced Programming in the Unix environment|Data on the Web|The Economics of"
            + " Technology", query(bib + "/bib/book/title[. like \"%the%\"]/text()"));
        assertEquals("year='1994'|year='1992'|year='2000'|year='1999'", query(bib + "/bib/book/@year"));
        assertEquals("<p>Abiteboul</p>|<p>Buneman</p>|<p>Suciu</p>", query("FOR $b IN " + bib
            + "/bib/book[3], $a IN $b/author RETURN <p>{$a/last/text()}</p>"));
    }

    // Functions: Count over a path and per item, distinct and aggregates over text values, comment constructor.
    @Test
    public void functions() throws Exception {
        String bib = doc(cm_bib);
        assertEquals("4", query("Count(" + bib + "/bib/book)"));
        assertEquals("<n>1</n>|<n>1</n>|<n>3</n>|<n>0</n>",
            query("FOR $b IN " + bib + "/bib/book RETURN <n>{Count($b/author)}</n>"));
        assertEquals("Abiteboul|Buneman|Stevens|Suciu", query("distinct(" + bib + "//author/last/text())"));
        assertEquals("<s>301.8</s>", query("<s>{sum(" + bib + "/bib/book/price/text())}</s>"));
        assertEquals("<c><!--hi--></c>", query("<c>{CommentCtor(\"hi\")}</c>"));
    }

    // Comparisons compare text unless cast; like, not, if/then/else and sortby.
    @Test
    public void conditionsAndSorting() throws Exception {
        String books = "FOR $b IN " + doc(cm_bib) + "/bib/book ";
        assertEquals("<no></no>", query("if (\"9\" < \"10\") then <yes/> else <no/>"));
        assertEquals("<yes></yes>",
            query("if (cast as xsd:decimal(\"9\") < cast as xsd:decimal(\"10\")) then <yes/> else <no/>"));
        assertEquals("id='b1'", query(books + "WHERE not($b/title like \"%the%\") RETURN $b/@id"));
        assertEquals("id='b3'|id='b4'",
            query(books + "WHERE $b/@year >= \"1999\" and $b/title like \"%e%\" RETURN $b/@id"));
        assertEquals("id='b1'|id='b3'",
            query(books + "WHERE $b/@year = \"1994\" or $b/@year = \"2000\" RETURN $b/@id"));
        assertEquals("<old id='b1'></old>|<old id='b2'></old>|<new id='b3'></new>|<old id='b4'></old>",
            query(books + "RETURN if ($b/@year = \"2000\") then <new>{$b/@id}</new> else <old>{$b/@id}</old>"));
        assertEquals("id='b2'|id='b1'|id='b4'|id='b3'",
            query("(" + books + "RETURN $b/@id) sortby ($b/@year)"));
    }

    // A LIKE over several items is true when an earlier item matches and a later one does not.
    @Test
    public void likeMatchesAnyItem() throws Exception {
        assertEquals("id='b3'", query("FOR $b IN " + doc(cm_bib) + "/bib/book "
            + "WHERE $b/author/last like \"%Abit%\" RETURN $b/@id"));
    }

    // Namespaces declared in the query select elements and attributes of a namespaced file.
    @Test
    public void namespaces() throws Exception {
        assertEquals("b:id='n1'|b:id='n2'",
            query("namespace b = \"urn:books\" " + doc(cm_ns) + "/b:bib/b:book/@b:id"));
        // Elements are written with their prefix; an unprefixed element is in no namespace.
        assertEquals("<b:title>NS One</b:title>",
            query("namespace b = \"urn:books\" " + doc(cm_ns) + "/b:bib/b:book[@b:id = \"n1\"]/b:title"));
        assertEquals("<plain>P</plain>", query("namespace b = \"urn:books\" " + doc(cm_ns) + "/b:bib/plain"));
        // A descendant step with a prefix matches below elements that do not match it.
        assertEquals("NS One|NS Two", query("namespace b = \"urn:books\" " + doc(cm_ns) + "//b:title/text()"));
    }

    // fsbGetAll and emitAll deliver every value from the first, whatever was read before.
    @Test
    public void readsAllValuesAtOnce() throws Exception {
        String all = "<last>Abiteboul</last><last>Buneman</last><last>Suciu</last>";
        XResultSet rs = cm_conn.createStatement().execute(doc(cm_bib) + "/bib/book[@id = \"b3\"]/author/last", (short) 0);
        assertTrue(rs.nextValue());
        FlexStringBuffer fsb = new FlexStringBuffer("x");
        rs.fsbGetAll(fsb, true);
        assertEquals("x" + all, fsb.toString());
        BXEventsToFlexString events = new BXEventsToFlexString();
        fsb.clear();
        events.setBuffer(fsb);
        rs.registerDocHandler(events);
        rs.emitAll();
        assertEquals(all, fsb.toString());
    }

    // A statement that does not parse is reported as an error with the parser's message.
    @Test
    public void statementThatDoesNotParseIsAnError() throws Exception {
        try {
            query("FOR $b IN");
            fail("statement parsed");
        } catch (XDBException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Encountered \"<EOF>\" at line 1, column 9"));
        }
    }
}
