package com.pelrivan.xqsys.parser.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;

import javax.swing.DebugGraphics;
import javax.swing.JButton;
import javax.swing.JComboBox;

import org.junit.Test;

// The parse-tree window marks a syntax error with a caret under the column the parser names.
public class TestParserTest {

    private static <T> T find(Container c, Class<T> type) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k))
                return type.cast(k);
            T t = k instanceof Container ? find((Container) k, type) : null;
            if (t != null)
                return t;
        }
        return null;
    }

    // Submits the query as the Submit button does and returns the x at which the caret is drawn.
    private static int caretX(String query) {
        TestParser tp = new TestParser();
        find(tp, JComboBox.class).setSelectedItem(query);
        tp.actionPerformed(new ActionEvent(new JButton(" Submit "), 0, null));
        MessageArea area = find(tp, MessageArea.class);
        area.setSize(800, 200);
        final int[] caret = { -1 };
        area.paintComponent(new DebugGraphics(new BufferedImage(800, 200, BufferedImage.TYPE_INT_RGB).createGraphics()) {
            public void drawString(String s, int x, int y) {
                if (s.equals("^"))
                    caret[0] = x;
            }
        });
        return caret[0];
    }

    @Test
    public void caretMarksTheSameColumnAfterLeadingBlanks() {
        int x = caretX("$b/title[ = 1]");
        assertTrue(x > 0);
        assertEquals(x, caretX("    $b/title[ = 1]"));
    }
}
