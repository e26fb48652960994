package com.pelrivan.xqsys.optimizer;

import static org.junit.Assert.assertEquals;

import com.pelrivan.goxmldb.serverapi.DocumentId;
import com.pelrivan.goxmldb.serverapi.Index;
import com.pelrivan.goxmldb.serverapi.IndexCursor;
import com.pelrivan.goxmldb.serverapi.Root;
import com.pelrivan.sys.util.BooleanSet;
import com.pelrivan.sys.util.EndReachedException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;

/**
 * Boolean trees over leaves that stand for index lookups: each leaf sets the document ids it is
 * given, and the last id is the highest one its index holds.
 */
public class BNNotTest {

    private static BMENode leaf(final int... ids) {
        return new BMENode() {
            public boolean evaluate(BooleanSet bitmap, Root root) {
                for (int i = 0; i < ids.length; i++)
                    bitmap.set(ids[i], i < ids.length - 1);
                return true;
            }
        };
    }

    private static String bits(BooleanSet bs) {
        String bits = "";
        for (int i = 0; i < bs.size(); i++)
            bits += bs.get(i) ? "1" : "0";
        return bits;
    }

    // Documents 0 to 3: a matches 1, b matches 2; a or not b is 0, 1 and 3.
    @Test
    public void notUnderOrKeepsTheOtherSidesMatches() throws Exception {
        BooleanSet bs = new BooleanSet();
        new BNOr(leaf(1, 3), new BNNot(leaf(2, 3))).evaluate(bs, null);
        assertEquals("1101", bits(bs));
    }

    // An index over documents 0 to 3 whose like key matches only document 1: not like is 0, 2, 3.
    @Test
    public void notLikeSpansEveryDocumentOfTheIndex() throws Throwable {
        final int[] next = {0};
        InvocationHandler h = new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                String n = m.getName();
                if (n.equals("getIndex"))
                    return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Index.class}, this);
                if (n.equals("createCursor"))
                    return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {IndexCursor.class}, this);
                if (n.equals("nextDocumentId") && next[0]++ > 0)
                    throw new EndReachedException();
                if (n.equals("getCurrentDocumentId"))
                    return new DocumentId("0-1-0");
                return n.equals("getDocumentIdCount") ? Long.valueOf(4) : null;
            }
        };
        Root root = (Root) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Root.class}, h);
        BNLike like = new BNLike();
        like.init(null, root, "idx", "a");
        BooleanSet bs = new BooleanSet();
        new BNNot(like).evaluate(bs, root);
        assertEquals("1011", bits(bs));
    }
}
