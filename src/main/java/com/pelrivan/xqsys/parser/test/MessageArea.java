/*
 * Draws a parse message on a white panel. When the error text holds "column N", it marks that
 * column of the message with a caret. From the top it draws "Error:" (only when an error is set),
 * then the message, then the caret and the error's first sentence; writeMsg and clear set the
 * state and repaint.
 */
package com.pelrivan.xqsys.parser.test;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.StringTokenizer;

import javax.swing.JLabel;

class MessageArea extends JLabel {

    /**
     * Word searched for, ignoring case, in the error text; the token after it is read as a 1-based
     * column.
     */
    private static final String MATCH = "column";
    private static final int XOFFSET = 10;
    private static final int YOFFSET = 15;

    public MessageArea() {
    }

    public void clear() {
        m_msg = null;
        m_error = null;
        repaint();
    }

    public void writeMsg(String msg, String error) {
        m_msg = msg;
        m_error = error;
        // Trimmed so column numbers count from the first drawn character.
        m_msg = m_msg.trim();
        repaint();
    }

    public void paintComponent(Graphics g) {
        Dimension d = getSize();
        FontMetrics fm = g.getFontMetrics(g.getFont());
        int x, y, h, errOffset, msgWidth, errWidth;

        x = XOFFSET;
        y = YOFFSET;
        errOffset = msgWidth = errWidth = 0;
        h = fm.getHeight();

        super.paintComponent(g);
        g.setColor(Color.white);
        g.fillRect(0, 0, d.width, d.height);
        g.setColor(Color.black);

        if (m_error != null) {
            g.drawString("Error:", x, y);
        }
        // y advances even without an error, so the message always sits on the second line.
        y += h;
        if (m_msg != null) {
            g.drawString(m_msg, x, y);
            msgWidth = fm.stringWidth(m_msg);
        }

        if (m_error != null) {

            // mark the error column
            StringTokenizer tokens = new StringTokenizer(m_error);
            String token;
            String errormsg;

            int errPosition = -1;
            token = errormsg = null;
            int pos = m_error.indexOf(".");
            if (pos >= 0) {
                // Only the text up to and including the first period is drawn, e.g. "Bad token at
                // column 5. Expected x" shows "Bad token at column 5.".
                errormsg = m_error.substring(0, pos) + ".";
            } else {
                errormsg = m_error;
            }
            errWidth = fm.stringWidth(errormsg);
            try {
                while (tokens.hasMoreTokens()) {
                    token = tokens.nextToken();
                    if (token.equalsIgnoreCase(MATCH)) {
                        // Switching delimiters to space and period turns "5." into "5"; a missing
                        // or non-numeric token throws, and the catch leaves no caret.
                        errPosition = new Integer(tokens.nextToken(" .")).intValue();
                        break;
                    }
                }
            } catch (Exception e) {
                errPosition = -1;
            }

            if (errPosition >= 0) {
                h = fm.getHeight();
                if (errPosition > 0) {
                    // Column 5 measures the first 4 characters, so the caret lands under the
                    // fifth; column 0 keeps offset 0.
                    errOffset = fm.stringWidth(m_msg.substring(0, errPosition - 1));
                }
                y += h;
                g.drawString("^", x + errOffset, y);
                y += h;
                g.drawString(errormsg, x + errOffset, y);
            } else {
                y += h;
                g.drawString(errormsg, x, y);
            }
        }

        // the error text is shifted right by the offset of the marked column
        int maxWidth = Math.max(errWidth + (2 * x) + errOffset, msgWidth + (2 * x));
        // Five line heights, and the widest line plus 10-pixel margins, become the preferred size;
        // revalidate lets an enclosing scroll pane pick up the change.
        setPreferredSize(new Dimension(maxWidth, 5 * h));
        revalidate();
    }

    private String m_msg = null;
    private String m_error = null;
}

// end class MessageArea
