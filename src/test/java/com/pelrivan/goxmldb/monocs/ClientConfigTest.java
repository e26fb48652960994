/*
 * Runs against a fresh home made by TestHome before SystemManager starts, then restarts
 * SystemManager inside the test to check what persisted.
 */
package com.pelrivan.goxmldb.monocs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.pelrivan.goxmldb.ClientConfigMgr;
import com.pelrivan.goxmldb.ServerInfo;
import com.pelrivan.goxmldb.SystemManager;
import com.pelrivan.goxmldb.TestHome;
import com.pelrivan.goxmldb.XDBException;

import org.junit.BeforeClass;
import org.junit.Test;

public class ClientConfigTest {

    @BeforeClass
    public static void setUp() throws Exception {
        // TestHome sets xdb.home, so it must run before init.
        TestHome.create();
        SystemManager.init();
    }

    // Servers added, replaced and removed and the install type are saved to
    // Client/conf/XDBClientConfig.xml and read back by the next init; a duplicate name is refused.
    @Test
    public void savesAndReadsServersAndInstallType() throws Exception {
        ClientConfigMgr cc = SystemManager.getClientConfigMgr();
        cc.addServer(new ServerInfo("Other", "host1", 2000));
        cc.replaceServer("Other", new ServerInfo("Other2", "host2", 2001));
        cc.addServer(new ServerInfo("Gone", "host3", 2002));
        cc.removeServer("Gone");
        SystemManager.setInstallType(SystemManager.IT_CLIENT_SERVER);
        try {
            cc.addServer(new ServerInfo("Other2", "host4", 2003));
            fail("duplicate server added");
        } catch (XDBException e) {
            assertEquals(XDBException.EC_DuplicateFound, e.getErrorCode());
        }
        // Shutdown followed by init makes the checks below depend on what was saved rather than on
        // objects in memory, and cc must be fetched again afterwards.
        SystemManager.shutdown();
        SystemManager.init();

        cc = SystemManager.getClientConfigMgr();
        assertEquals(SystemManager.IT_CLIENT_SERVER, SystemManager.getInstallType());
        assertEquals("host2", cc.getServerInfo("Other2").getHostName());
        assertEquals(2001, cc.getServerInfo("Other2").getPort());
        // MyServer comes from the copied xdbhome and is untouched by the changes above.
        assertEquals("localhost", cc.getServerInfo("MyServer").getHostName());
        // Replacing "Other" renamed it to "Other2", so the old name is gone as well.
        assertNull(cc.getServerInfo("Other"));
        assertNull(cc.getServerInfo("Gone"));
    }
}
