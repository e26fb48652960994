package com.pelrivan.sys.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IntStackTest {

    // A push after a pop takes the popped value's place at the top.
    @Test
    public void pushAfterPopIsTheTop() throws Exception {
        IntStack s = new IntStack();
        s.push(1);
        s.push(2);
        assertEquals(2, s.pop());
        s.push(3);
        assertEquals(3, s.peek());
        assertEquals(3, s.pop());
        assertEquals(1, s.pop());
        assertEquals(0, s.size());
    }
}
