package com.pelrivan.goxmldb.monocs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelrivan.goxmldb.AuthenticationInfo;
import com.pelrivan.goxmldb.Server;
import com.pelrivan.goxmldb.SystemManager;
import com.pelrivan.goxmldb.TestHome;
import com.pelrivan.goxmldb.XConnection;
import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.serverapi.CreateAPBIN;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConnectionTest {
    private static Server cm_server;
    private static AuthenticationInfo cm_admin = new AuthenticationInfo("administrator", "secret");

    // CreateAPBIN run as its users run it, in <home>/Server/conf with a password; the
    // tests below log in with that password.
    @BeforeClass
    public static void setUp() throws Exception {
        File conf = new File(TestHome.create(), "Server/conf");
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
            System.getProperty("java.class.path"), CreateAPBIN.class.getName(), "secret")
            .directory(conf).inheritIO().start();
        assertEquals(0, p.waitFor());
        SystemManager.init();
        cm_server = SystemManager.getServer("MyServer");
    }

    // The administrator logs in with the password written to ap.bin; the default
    // password is refused.
    @Test
    public void logsInAndRefusesWrongPassword() throws Exception {
        cm_server.getConnection(cm_admin).close();
        try {
            cm_server.getConnection(new AuthenticationInfo());
            fail("wrong password accepted");
        } catch (XDBException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Could not authenticate user 'administrator'"));
        }
    }

    // Begin, commit and rollback change isTransactionActive; commit without begin is refused.
    @Test
    public void beginsCommitsAndRollsBack() throws Exception {
        XConnection c = cm_server.getConnection(cm_admin);
        try {
            c.commitTransaction();
            fail("commit without a transaction");
        } catch (XDBException e) {
            assertEquals(XDBException.EC_AssertionFailureError, e.getErrorCode());
        }
        c.beginTransaction();
        assertTrue(c.isTransactionActive());
        c.commitTransaction();
        assertFalse(c.isTransactionActive());
        c.beginTransaction();
        c.rollback();
        assertFalse(c.isTransactionActive());
        c.close();
    }

    // A statement that creates a database session stops at the licence check, and the
    // caller gets the refusal as an XDBException, each time (a failed DDL statement leaves the
    // configuration transaction usable).
    @Test
    public void createDatabaseStopsAtLicenceCheck() throws Exception {
        XConnection c = cm_server.getConnection(cm_admin);
        c.beginTransaction();
        String[] ddl = { "CREATE DATABASE mydb", "CREATE ROOT mydb:books", "CREATE ROOT mydb:books" };
        for (int i = 0; i < ddl.length; i++) {
            try {
                c.createStatement().execute(ddl[i], (short) 0);
                fail("database used without a serial number");
            } catch (XDBException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("Licensing problem"));
            }
        }
        c.rollback();
        c.close();
    }
}
