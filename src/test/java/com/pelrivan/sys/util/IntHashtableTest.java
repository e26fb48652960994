package com.pelrivan.sys.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class IntHashtableTest {

    // Keys 1, 4 and 7 share one bucket of three; the clone copies the chain, so changing,
    // removing and rehashing in the original leave the clone as it was.
    @Test
    public void cloneIsIndependent() {
        IntHashtable t = new IntHashtable(3, 10f);
        t.put(1, "a");
        t.put(4, "b");
        t.put(7, "c");
        IntHashtable c = (IntHashtable) t.clone();
        t.put(4, "x");
        t.remove(7);
        for (int k = 100; k < 140; k++)
            t.put(k, "n");
        c.put(1, "y");
        assertEquals("x", t.get(4));
        assertEquals("a", t.get(1));
        assertEquals(3, c.size());
        assertEquals("y", c.get(1));
        assertEquals("b", c.get(4));
        assertEquals("c", c.get(7));
        assertNull(c.get(100));
    }
}
