package com.pelrivan.xqsys.codebuilder;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.serverapi.CollectionResolver;
import com.pelrivan.goxmldb.serverapi.FilesDataSource;
import com.pelrivan.goxmldb.serverapi.Root;
import com.pelrivan.goxmldb.serverapi.ServerAuthInfo;
import com.pelrivan.sys.util.CompileException;
import com.pelrivan.xqsys.XQEP;

import org.junit.Test;

/**
 * The DDL statements stand behind the licence check, so their permission requests are driven
 * through XQEP.prepareStatement with a resolver that refuses every request.
 */
public class CodeBuilderTest {

    private static final CollectionResolver REFUSING = new CollectionResolver() {
        public Root getRoot(String dbName, String rootName) {
            return null;
        }

        public FilesDataSource getFilesDataSource(String name) {
            return null;
        }

        public ServerAuthInfo getAuthInfo() {
            return null;
        }

        public void requestPermission(byte rootOrColl, String rootOrCollPath, byte resourceType,
                byte operation) throws XDBException {
            throw new XDBException(XDBException.EC_Unclassified, "refused " + rootOrCollPath);
        }
    };

    // Changing a root's schema needs the permission, like creating or dropping the root.
    @Test
    public void alterRootRequestsPermission() throws Exception {
        try {
            new XQEP().prepareStatement(REFUSING, "ALTER ROOT db:r WITH SCHEMA NONE");
            fail("root altered without permission");
        } catch (CompileException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("refused db:r"));
        }
    }
}
