/*
 * Runs a small Swing window for trying the parser: a query typed into the editable combo box is
 * parsed when Submit is pressed. On success the message area reports it, the parse tree is copied
 * node by node into a JTree that is then fully expanded, and the trimmed query joins the combo box
 * history. On failure the tree is emptied and the query is shown with the exception message, so
 * the area can mark the failing column. Clear empties both views and Exit ends the program.
 */
package com.pelrivan.xqsys.parser.test;

import com.pelrivan.xqsys.parser.Node;
import com.pelrivan.xqsys.parser.ParseException;
import com.pelrivan.xqsys.parser.Parser;
import com.pelrivan.xqsys.parser.XQNode;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.OutputStream;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

public class TestParser extends javax.swing.JPanel implements ActionListener {

    public TestParser() {
        super();
        setLayout(new BorderLayout());
        JToolBar bar = new JToolBar();
        bar.setFloatable(false);

        // setup textfield
        m_textField.setEditable(true);
        // Enter in the box fires an event whose source is the JComboBox, which actionPerformed
        // ignores, so parsing starts only from the Submit button.
        m_textField.addActionListener(this);
        bar.add(m_textField);

        // create buttons
        JToolBar buttonBar = new JToolBar();
        buttonBar.setFloatable(false);
        AbstractButton b;
        b = new JButton(EXIT);
        b.addActionListener(this);
        buttonBar.add(b);
        b = new JButton(SUBMIT);
        b.addActionListener(this);
        buttonBar.add(b);
        b = new JButton(CLEAR);
        b.addActionListener(this);
        buttonBar.add(b);

        JScrollPane scrollPane1 = new JScrollPane(m_textArea);

        // An empty-labelled root stands in until the first successful parse.
        m_treeModel = new DefaultTreeModel(new DefaultMutableTreeNode(""));
        m_tree = new JTree(m_treeModel);
        m_tree.putClientProperty("JTree.lineStyle", "Angled");
        m_tree.setLargeModel(true);
        DefaultTreeCellRenderer rr = new DefaultTreeCellRenderer();
        rr.setLeafIcon(null);
        rr.setOpenIcon(null);
        rr.setClosedIcon(null);
        m_tree.setCellRenderer(rr);
        JScrollPane scrollPane2 = new JScrollPane(m_tree);


        JSplitPane p = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        p.setTopComponent(scrollPane1);
        p.setBottomComponent(scrollPane2);
        // 100 pixels go to the message area; the tree gets the rest.
        p.setDividerLocation(DIVIDER_LOCATION);

        Container panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(bar, BorderLayout.NORTH);
        panel.add(buttonBar, BorderLayout.CENTER);

        Container panel2 = new JPanel();
        panel2.setLayout(new BorderLayout());
        panel2.add(panel, BorderLayout.NORTH);
        panel2.add(p, BorderLayout.CENTER);
        panel2.add(m_Status, BorderLayout.SOUTH);

        add(BorderLayout.CENTER, panel2);
    }

    public void actionPerformed(ActionEvent e) {
        // fire all actions into main event handlers
        String s = null;
        Object o = e.getSource();
        if (o instanceof JComboBox) {
            // combo box events are ignored
        } else if (o instanceof JButton) {
            JButton btn = (JButton) o;
            // Buttons are told apart by their label text, so each label constant must match the
            // text given to its JButton, spaces included.
            s = btn.getText();
            if (s.compareTo(SUBMIT) == 0) {
                doQuery();
            }
            if (s.compareTo(CLEAR) == 0) {
                clear();
            }
            if (s.compareTo(EXIT) == 0) {
                System.exit(0);
            }
            if (s.compareTo(PRINT) == 0) {
                doQuery();
                doPrint("test.txt");
            }
            if (s.compareTo(EXTRACT) == 0) {
                doQueryThenExtract();
            }
        }
    }

    public void write(String msg, String error) {
        m_textArea.writeMsg(msg, error);
    }

    public void clear() {
        m_textArea.clear();
        m_treeModel = null;
        // A fresh model with one empty root is installed rather than removing nodes from the old
        // one.
        m_treeModel = new DefaultTreeModel(new DefaultMutableTreeNode(""));
        m_tree.setModel(m_treeModel);

    }

    public static void main(String args[]) {

        TestParser testParser = new TestParser();
        frame = new JFrame(WINDOW_TITLE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        // The panel fills the content pane of a 600 by 600 frame, and closing the frame also
        // exits.
        frame.getContentPane().add("Center", testParser);
        frame.setBounds(20, 20, 600, 600);
        frame.setVisible(true);
    }

    // private helper objects/methods
    private DefaultMutableTreeNode traverse(XQNode n) {

        DefaultMutableTreeNode currNode = new DefaultMutableTreeNode(n.toString());
        if (n.getValue() != null) {
            currNode.add(new DefaultMutableTreeNode("#NODEVALUE:" + n.getValue()));
        }
        int childCount = n.jjtGetNumChildren();
        for (int i = 0; i < childCount; i++) {
            Node cn = n.jjtGetChild(i);
            XQNode child = (XQNode) cn;
            DefaultMutableTreeNode childNode = traverse(child);
            currNode.add(childNode);
        }

        return currNode;
    }

    private void traversePrint(Node n, OutputStream os, int level) {
    }

    private void doPrint(String filename) {
    }

    private void doQuery() {
        String query = (String) m_textField.getSelectedItem();
        if (query == null) {
            // getSelectedItem is null when nothing has been entered; an empty string goes to the
            // parser instead.
            query = new String("");
        }


        try {
            // On failure the query is shown with the exception message, which MessageArea scans
            // for "column N" to place its caret. Both see the query trimmed, so the columns agree.
            submitQuery(query.trim());
        } catch (Exception e) {
            clear();
            write(query, e.getMessage());
            return;
        }

        // clear resets the message too, so it must come before write.
        clear();
        write(PARSE_SUCCESS, null);

        // The root is read from the parser that submitQuery just built.
        XQNode n = m_parser.getRootNode();
        parseTreeToJTree(n);
        query = query.trim();
        if (query.length() > 0) {
            // Empty queries are not kept; a query already in the list is added again.
            m_textField.addItem(query);
        }
    }

    private void doQueryThenExtract() {
    }

    private void submitQuery(String q) throws ParseException {
        // Building the Parser on q may throw ParseException, which doQuery catches and displays;
        // m_parser is then left as it was.
        m_parser = new Parser(q);

        XQNode n = m_parser.getRootNode();
        n.dump("");
    }

    private void parseTreeToJTree(XQNode aRoot) {
        int previousRowCount, rowCount;
        previousRowCount = rowCount = 0;

        if (aRoot != null) {
            DefaultMutableTreeNode treeRoot = traverse(aRoot);
            m_treeModel = null;
            m_treeModel = new DefaultTreeModel(treeRoot);
            m_tree.setModel(m_treeModel);

            // Expands rows until the row count stops growing. For a root with two leaf children:
            // pass one sees 1 row and expands row 0, giving 3; pass two expands rows 1 and 2; pass
            // three still sees 3 rows and stops.
            while (true) {
                previousRowCount = rowCount;
                rowCount = m_tree.getRowCount();
                if (previousRowCount + 1 < rowCount) {
                    for (int i = previousRowCount; i < rowCount; i++) {
                        m_tree.expandRow(i);
                    }
                }
                m_tree.expandRow(rowCount - 1);
                if (previousRowCount == rowCount) {
                    break;
                }
            }
        }
    }

    private String extractRoot(XQNode aNode) {
        return "";
    }

    private Node searchFor(Node n, int depth) {

        return null;
    }

    private JComboBox m_textField = new JComboBox();
    private JLabel m_Status = new JLabel(BLANK);
    private MessageArea m_textArea = new MessageArea();
    private JTree m_tree = null;
    private DefaultTreeModel m_treeModel = null;
    /**
     * Set by submitQuery; doQuery reads its root node after a successful parse.
     */
    private Parser m_parser = null;
    /**
     * Only set in main.
     */
    private static JFrame frame;

    private static final String EXIT = " Exit ";
    private static final String CLEAR = " Clear ";
    private static final String SUBMIT = " Submit ";
    private static final String PRINT = " Print ";
    private static final String EXTRACT = " Extract ";
    /**
     * Text of the status label at the bottom, which nothing in this class changes.
     */
    private static final String BLANK = "             ";
    private static final String WINDOW_TITLE = "XQuery Parser";
    private static final String PARSE_SUCCESS = "Parse was successful!\n\n";
    private static final int DIVIDER_LOCATION = 100;
}
// end class TestParser
