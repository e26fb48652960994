package com.pelrivan.xqsys.fe.filtereng;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StateDataTest {

    // A state saves its text when it is entered again, and the live text then grows.
    @Test
    public void savedTextStaysAsItWas() {
        Variable text = new Variable();
        text.setValue(0, "ab");
        StateData saved = new StateData(0, null, 0, null, text);
        text.appendValue(0, "cd");
        assertEquals("abcd", text.getValue(0).toString());
        assertEquals("ab", saved.m_varText.getValue(0).toString());
    }
}
