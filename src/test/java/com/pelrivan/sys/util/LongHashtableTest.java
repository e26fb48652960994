package com.pelrivan.sys.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LongHashtableTest {

    // Keys equal in their low 32 bits share a bucket but stay distinct; the clone copies the
    // chain, so later changes to the original do not reach it.
    @Test
    public void longKeysAndIndependentClone() {
        long k1 = 5L, k2 = 5L + (1L << 32), k3 = 5L + (2L << 32);
        LongHashtable t = new LongHashtable(3, 10f);
        t.put(k1, "a");
        t.put(k2, "b");
        t.put(k3, "c");
        LongHashtable c = (LongHashtable) t.clone();
        t.put(k2, "x");
        t.remove(k3);
        for (long k = 100; k < 140; k++)
            t.put(k, "n");
        assertEquals("x", t.get(k2));
        assertNull(t.get(k3));
        assertEquals(3, c.size());
        assertEquals("a", c.get(k1));
        assertEquals("b", c.get(k2));
        assertEquals("c", c.get(k3));
        assertNull(c.get(100L));
    }
}
