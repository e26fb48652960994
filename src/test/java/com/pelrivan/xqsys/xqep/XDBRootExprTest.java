package com.pelrivan.xqsys.xqep;

import com.pelrivan.goxmldb.serverapi.Database;
import com.pelrivan.goxmldb.serverapi.Root;
import com.pelrivan.goxmldb.serverapi.RootCursor;
import com.pelrivan.sys.util.NoCurrentException;

import java.lang.reflect.Proxy;

import org.junit.Test;

/**
 * Deleting the current document of a stored root, which stands behind the licence check: the
 * root and its cursor are stand-ins that answer as the server's do.
 */
public class XDBRootExprTest {

    // The cursor has no current document, so the delete fails and the caller is told.
    @Test(expected = RuntimeException.class)
    public void failedDeleteReachesTheCaller() throws Exception {
        XDBRootExpr expr = new XDBRootExpr();
        expr.prepare("db:r", (RootCursor) stub(RootCursor.class), (Root) stub(Root.class));
        expr.deleteDocument();
    }

    private static Object stub(Class type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, (p, m, a) -> {
            if (m.getName().equals("getCurrentDocumentId"))
                throw new NoCurrentException();
            return m.getReturnType() == Database.class ? stub(Database.class) : null;
        });
    }
}
