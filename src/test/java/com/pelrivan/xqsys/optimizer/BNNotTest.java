package com.pelrivan.xqsys.optimizer;

import static org.junit.Assert.assertEquals;

import com.pelrivan.goxmldb.serverapi.Root;
import com.pelrivan.sys.util.BooleanSet;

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

    // Documents 0 to 3: a matches 1, b matches 2; a or not b is 0, 1 and 3.
    @Test
    public void notUnderOrKeepsTheOtherSidesMatches() throws Exception {
        BooleanSet bs = new BooleanSet();
        new BNOr(leaf(1, 3), new BNNot(leaf(2, 3))).evaluate(bs, null);
        String bits = "";
        for (int i = 0; i < bs.size(); i++)
            bits += bs.get(i) ? "1" : "0";
        assertEquals("1101", bits);
    }
}
