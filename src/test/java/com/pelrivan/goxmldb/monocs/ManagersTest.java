/*
 * Exercises the server configuration managers of MyServer (users, schemas, logs and databases),
 * all obtained from one ServerConfigMgr made with the no-argument AuthenticationInfo. Setup copies
 * a fresh home and starts SystemManager once for the class, so the tests share state: users,
 * schemas and log entries made by one test stay visible to the others, and JUnit gives no order
 * between them. The effectivePermissions helper reads permission strings out of UserMgr's listing.
 */
package com.pelrivan.goxmldb.monocs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelrivan.goxmldb.AuthenticationInfo;
import com.pelrivan.goxmldb.DatabaseMgr;
import com.pelrivan.goxmldb.EffectivePermissions;
import com.pelrivan.goxmldb.LogMgr;
import com.pelrivan.goxmldb.SchemaInfo;
import com.pelrivan.goxmldb.SchemaMgr;
import com.pelrivan.goxmldb.Server;
import com.pelrivan.goxmldb.ServerConfigMgr;
import com.pelrivan.goxmldb.SystemManager;
import com.pelrivan.goxmldb.TestHome;
import com.pelrivan.goxmldb.UserMgr;
import com.pelrivan.goxmldb.UserPermissions;
import com.pelrivan.goxmldb.XConnection;
import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.schema.display.DisplayNode;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class ManagersTest {
    /**
     * Root of the temporary home, used to check the files written under Server/conf.
     */
    private static File cm_home;
    private static Server cm_server;
    private static ServerConfigMgr cm_config;

    @BeforeClass
    public static void setUp() throws Exception {
        // Created before init so that SystemManager starts in it; the same home serves every test
        // of the class.
        cm_home = TestHome.create();
        SystemManager.init();
        cm_server = SystemManager.getServer("MyServer");
        // The no-argument AuthenticationInfo names the administrator, and it logs in here because
        // its password matches the one TestHome wrote to ap.bin.
        cm_config = cm_server.getServerConfigMgr(new AuthenticationInfo());
    }

    /**
     * Returns the effective permission string of one user on one resource, or null when that user
     * or resource is not listed. The user-name check sits in the inner loop's condition, so other
     * users' entries are skipped without reading their permissions, and the first matching
     * resource wins.
     */
    private static String effectivePermissions(UserMgr um, String user, String resource) throws Exception {
        for (Enumeration e = um.getUserPermissionsEnum(); e.hasMoreElements();) {
            UserPermissions up = (UserPermissions) e.nextElement();
            for (int i = 0; up.getUserName().equals(user) && i < up.getEffectivePermissions().size(); i++) {
                EffectivePermissions ep = (EffectivePermissions) up.getEffectivePermissions().elementAt(i);
                if (ep.getResource().equals(resource))
                    return ep.getEffectivePermissions();
            }
        }
        return null;
    }

    // A created user is listed, authenticates, logs in and has the user group's permissions;
    // deleted, it is gone; deleting an unknown user is an error.
    @Test
    public void createsListsAuthenticatesAndDeletesUsers() throws Exception {
        UserMgr um = cm_config.getUserMgr();
        assertNotNull(um.getUserInfo("administrator"));
        um.createUser(new AuthenticationInfo("bob", "pw"));
        assertTrue(um.authenticateUser("bob", "pw"));
        cm_server.getConnection(new AuthenticationInfo("bob", "pw")).close();
        um.refresh();
        assertNotNull(um.getUserInfo("bob"));
        // The expected strings are compared verbatim, so any change in how UserMgr formats
        // permissions breaks these checks.
        assertEquals("CRUDP", effectivePermissions(um, "administrator", "database"));
        assertEquals("-C-R-U-D-P", effectivePermissions(um, "bob", "database"));

        um.deleteUser("bob");
        um.refresh();
        assertNull(um.getUserInfo("bob"));
        try {
            um.deleteUser("bob");
            fail("unknown user deleted");
        } catch (XDBException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("does not exist"));
        }
    }

    // A deleted user is no longer listed, without a refresh.
    @Test
    public void deletedUserIsNotListed() throws Exception {
        UserMgr um = cm_config.getUserMgr();
        um.createUser(new AuthenticationInfo("eve", "pw"));
        assertNotNull(um.getUserInfo("eve"));
        um.deleteUser("eve");
        assertNull(um.getUserInfo("eve"));
    }

    // A user whose name has a non-ASCII character is listed after a refresh.
    @Test
    public void listsUserWithNonAsciiName() throws Exception {
        UserMgr um = cm_config.getUserMgr();
        um.createUser(new AuthenticationInfo("zo\u00eb", "pw"));
        try {
            um.refresh();
            assertNotNull(um.getUserInfo("zo\u00eb"));
        } finally {
            // The finally block deletes the user even when the lookup fails, so the shared server
            // keeps no leftover user for the other tests.
            um.deleteUser("zo\u00eb");
            um.refresh();
        }
    }

    // An added schema is written to Server/conf/schema, listed, read back with its text and
    // display tree after a refresh, and removed with its file; adding it again or removing an
    // unknown one is an error.
    @Test
    public void addsListsReadsAndRemovesSchemas() throws Exception {
        SchemaMgr sm = cm_config.getSchemaMgr();
        String dtd = "<!ELEMENT book (title)>\n<!ELEMENT title (#PCDATA)>";
        sm.addSchema("books", "dtd", "http://example.com/books", "books.dtd", dtd);
        File file = new File(cm_home, "Server/conf/schema/books.dtd");
        assertTrue(file.exists());
        try {
            // A second add under the same name must fail and leave the first schema's text in
            // place.
            sm.addSchema("books", "dtd", "", "", "<!ELEMENT b EMPTY>");
            fail("duplicate schema added");
        } catch (XDBException e) {
            assertEquals(dtd, sm.getSchemaInfo("books").getSchemaText());
        }

        sm.refresh();
        // This takes the iterator's first schema, which holds only while books is the sole schema
        // in the fresh home.
        SchemaInfo si = (SchemaInfo) sm.getSchemaInfoIterator().next();
        assertEquals("books", si.getName());
        assertEquals(dtd, si.getSchemaText());
        DisplayNode book = (DisplayNode) si.getDisplayTree().getChild(0);
        assertTrue(book.getTextDisplay(), book.getTextDisplay().contains("book"));

        sm.removeSchema("books");
        assertFalse(file.exists());
        assertNull(sm.getSchemaInfo("books"));
        try {
            sm.removeSchema("books");
            fail("unknown schema removed");
        } catch (XDBException e) {
            assertEquals(XDBException.EC_NotFound, e.getErrorCode());
        }
    }

    // The server log in Server/log is listed and holds the statement just run.
    @Test
    public void listsAndReadsLogFiles() throws Exception {
        XConnection c = cm_server.getConnection(new AuthenticationInfo());
        c.beginTransaction();
        c.createStatement().execute("<a>logged</a>", (short) 0);
        c.commitTransaction();
        c.close();

        LogMgr lm = cm_config.getLogMgr();
        Vector names = lm.getFileNames();
        // Exactly one log file is expected, so this depends on the fresh home holding a single
        // log.
        assertEquals(1, names.size());
        FlexStringBuffer content = new FlexStringBuffer();
        lm.getContent((String) names.elementAt(0), -1, content);
        // The "statement = ..." line is matched as literal text.
        assertTrue(content.toString(), content.toString().contains("statement = <a>logged</a>"));
    }

    // With no database (creating one stops at the licence check) the list is empty.
    @Test
    public void listsNoDatabases() throws Exception {
        DatabaseMgr dm = cm_config.getDatabaseMgr();
        dm.refresh();
        // ConnectionTest's database attempts run in another JVM with its own home, so this empty
        // listing depends only on this class.
        assertFalse(dm.getDatabaseInfoEnum().hasMoreElements());
        assertNull(dm.getDatabaseInfo("mydb"));
    }
}
