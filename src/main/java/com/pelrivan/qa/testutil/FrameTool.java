/*
 * Swing front end for the test controller: the constructor builds a frame with an input area and
 * Execute button at the top, a scrolling output area in the center and a status label at the
 * bottom, plus File, Class, Suite, Property and Help menus. Every button and menu item sends its
 * action command to actionPerformed, which hands it to doActionCommand. Class, suite and property
 * items carry commands of the form "<menu>: <value>", which getSuffix splits back apart. Text from
 * the controller arrives through print, and the setStatus override shows each status change in the
 * label text and the frame colors.
 */
package com.pelrivan.qa.testutil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * One instance is both the ActionListener for all of its controls and the WindowListener for its
 * own frame, so it handles every UI event itself.
 */
public class FrameTool extends TestController implements ActionListener, WindowListener {

	private JTextArea m_outputTextArea = new JTextArea();
	/**
	 * Starts with four newlines so the area opens several rows tall; the Execute handler trims the
	 * text, so these blank lines never reach the script command.
	 */
	private JTextArea m_inputTextArea = new JTextArea("\n\n\n\n");
	private JLabel m_statusLabel = null;
	private Container m_contentPane = null;

	private static final int WIDTH = 800;
	private static final int HEIGHT = 600;
	private static final String TITLE = "XmlDbTest";

	public static void main(String[] args) {
		(new FrameTool()).go(args);
	}

	public FrameTool() {
		// Runs before go, so the frame already exists and setStatus can update its label even when
		// a test is started straight from the command-line arguments.
		buildGui();
	}

	/**
	 * Nothing to ask here, because the frame built in the constructor already offers every choice;
	 * with no arguments, go just returns and the menus decide what runs.
	 */
	protected void dialog() {
	}

	private void buildGui() {
		JFrame frame = new JFrame(TITLE);
		frame.setSize(WIDTH, HEIGHT);
		frame.addWindowListener(this);

		m_contentPane = frame.getContentPane();
		m_contentPane.setLayout(new BorderLayout());
		// Pink only until the NEVER_RUN status below, which switches the background to white.
		m_contentPane.setBackground(Color.pink);
		
		JScrollPane scrollPane = new JScrollPane();
		m_contentPane.add("Center", scrollPane);
		
		scrollPane.setViewportView(m_outputTextArea);

		m_statusLabel = new JLabel();
		m_statusLabel.setBackground(Color.cyan);
		m_contentPane.add("South", m_statusLabel);

		JPanel inputPanel = new JPanel();
		inputPanel.setLayout(new BorderLayout());
		m_contentPane.add("North", inputPanel);
		inputPanel.setLayout(new BorderLayout());
		JLabel inputLabel = new JLabel("Input:");
		JButton executeButton = new JButton(EXECUTE);
		executeButton.addActionListener(this);
		inputPanel.add("East", executeButton);

		JScrollPane scrollPane1 = new JScrollPane();
		scrollPane1.setViewportView(m_inputTextArea);

		inputPanel.add("Center", scrollPane1);


		// Must come after m_statusLabel and m_contentPane are assigned, because the setStatus
		// override writes to both.
		String status = NEVER_RUN;
		setStatus(status, null);
		JMenuBar menuBar = new JMenuBar();
		frame.setJMenuBar(menuBar);
		JMenu fileMenu = getFileMenu();
		JMenu classMenu = getListMenu(CLASS, CLASS_NAMES_FILE);
		JMenu suiteMenu = getListMenu(SUITE, SUITE_NAMES_FILE);
		JMenu propertyMenu = getPropertyMenu();
		JMenu helpMenu = getHelpMenu();
		menuBar.add(fileMenu);
		menuBar.add(classMenu);
		menuBar.add(suiteMenu);
		menuBar.add(propertyMenu);
		menuBar.add(helpMenu);
		frame.setVisible(true);
	}
	private JMenu getFileMenu() {
		JMenu menu = new JMenu(FILE);
		JMenuItem fileMenuItem = new JMenuItem(OPEN_SUITE);
		fileMenuItem.addActionListener(this);
		menu.add(fileMenuItem);
		fileMenuItem = new JMenuItem(EXIT);
		fileMenuItem.addActionListener(this);
		menu.add(fileMenuItem);
		return menu;
	}
	private JMenu getListMenu(String title, File listFile) {
		JMenu menu = new JMenu(title);
		String[] names = readLines(listFile);
		for (int i = 0; i < names.length; i++) {
			String name = names[i];
			JMenuItem menuItem = new JMenuItem(name);
			menuItem.addActionListener(this);
			menu.add(menuItem);
			// For example "Class: com.pelrivan.SomeTest", which doActionCommand later cuts back to
			// the class name with getSuffix.
			menuItem.setActionCommand(title + ACTION_COMMAND_DELIMITER  + name);
		}
		return menu;
	}
	private JMenu getPropertyMenu() {
		JMenu menu = new JMenu(PROPERTIES);
		JMenu submenu = new JMenu(VIEW_PROPERTY_NAME);
		JMenuItem menuItem1 = new JMenuItem(SHORT_VIEW_PROPERTY_VALUE);
		JMenuItem menuItem2 = new JMenuItem(LONG_VIEW_PROPERTY_VALUE);
		menuItem1.addActionListener(this);
		menuItem2.addActionListener(this);
		menu.add(submenu);
		submenu.add(menuItem1);
		submenu.add(menuItem2);
		// Builds a three-part command such as "Property: Output view format: Single value", which
		// doActionCommand splits into a property name and a value.
		menuItem1.setActionCommand(PROPERTIES + ACTION_COMMAND_DELIMITER 
					   + VIEW_PROPERTY_NAME + ACTION_COMMAND_DELIMITER + menuItem1.getText());
		menuItem2.setActionCommand(PROPERTIES + ACTION_COMMAND_DELIMITER 
					   + VIEW_PROPERTY_NAME + ACTION_COMMAND_DELIMITER + menuItem2.getText());
		return menu;
	}
	private JMenu getHelpMenu() {
		JMenu menu = new JMenu(HELP);
		JMenuItem menuItem = new JMenuItem(HELP_ABOUT);
		menuItem.addActionListener(this);
		menu.add(menuItem);
		menuItem = new JMenuItem(HELP_QUERY);
		menuItem.addActionListener(this);
		menu.add(menuItem);
		return menu;
	}
	/**
	 * Synchronized because both test threads and the Swing event thread call it, so appends from
	 * this instance happen one at a time.
	 */
	synchronized void print(String outputString) {
		m_outputTextArea.append(outputString);
	}
	/**
	 * The superclass records the status and returns it joined to info with a newline; this
	 * override then shows that text and picks colors. A status matching none of the four constants
	 * gets a note appended and a red background.
	 */
	protected String setStatus(String status, String info) {
		String s = super.setStatus(status, info);
		m_statusLabel.setText(s);
		if (status.equals(NEVER_RUN)) {
			m_contentPane.setBackground(Color.white);
		} else if (status.equals(EXECUTING)) {
			m_contentPane.setBackground(Color.black);
			m_statusLabel.setForeground(Color.white);
		} else if (status.equals(SUCCESS)) {
			m_contentPane.setBackground(Color.lightGray);
			m_statusLabel.setForeground(Color.black);
		} else if (status.equals(ERROR)) {
			m_contentPane.setBackground(Color.red);
			m_statusLabel.setForeground(Color.white);
		} else {
			s = s + "\nUnrecognized status.";
			m_contentPane.setBackground(Color.red);
		}
		refresh();
		return s;	
	}
	private File getFile() {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle("Which file to open?");
		// Returns null when the dialog is cancelled or closed, and the Open suite handler then
		// does nothing.
		int returnVal = fileChooser.showOpenDialog(m_contentPane);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			return fileChooser.getSelectedFile();
		} 
		return null;
	}
	/**
	 * Hiding and then showing both components makes Swing lay them out and repaint them after
	 * their text or colors change.
	 */
	private void refresh() {
		m_outputTextArea.setVisible(false);
		m_statusLabel.setVisible(false);
		m_outputTextArea.setVisible(true);
		m_statusLabel.setVisible(true);
	}
	private String getSuffix(String prefix, String s) {
		// Skips the prefix plus the ": " delimiter; for "Suite: all.txt" with prefix "Suite" it
		// drops 5 + 2 = 7 characters and returns "all.txt".
		return s.substring(prefix.length() + ACTION_COMMAND_DELIMITER.length());
	}
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();
		System.out.println("actionCommand" + actionCommand);
		try {
			doActionCommand( actionCommand);
		} catch (Throwable exception) {
			error(exception);
		}
	}

	private void doActionCommand(String actionCommand) {
		// Class and suite items start a new thread through startTest, while Execute and Open suite
		// run on the calling Swing event thread, so the window stays busy until they return.
		if (actionCommand.startsWith(CLASS)) {
			startTest(CLASS, getSuffix(CLASS, actionCommand));
		} else if (actionCommand.startsWith(SUITE)) {
			startTest(SUITE, getSuffix(SUITE, actionCommand));
		} else if (actionCommand.startsWith(PROPERTIES)) {
			String suffix = getSuffix(PROPERTIES, actionCommand);
			// For the suffix "Output view format: Single value" the first ": " sits at index 18,
			// giving the property "Output view format" and the value "Single value".
			int index = suffix.indexOf(ACTION_COMMAND_DELIMITER);
			String property = suffix.substring(0, index);
			String value = suffix.substring(index + ACTION_COMMAND_DELIMITER.length());
			getProperties().setProperty(property, value);
		} else if (actionCommand.equals(EXECUTE)) {
			String scriptCommand = m_inputTextArea.getText().trim();
			runScriptCommand(scriptCommand);
		} else if (actionCommand.equals(OPEN_SUITE)) {
			File file = getFile();
			if (file != null) {
				runSuite(file);
			}
		} else if (actionCommand.equals(HELP_ABOUT)) {
			// These are File constants, so the print(File) overload prints the file's contents
			// rather than its name.
			print(ABOUT_HELP_FILE);
		} else if (actionCommand.equals(HELP_QUERY)) {
			print(QUERY_HELP_FILE);
		} else if (actionCommand.equals(EXIT)) {
			// Exits with status 1, the same status used when the window is closed.
			System.exit(1);
		} else {
			error("Internal error: unrecognized action command");
		}
	}
	public void windowActivated(WindowEvent e) {
	}
	public void windowClosed(WindowEvent e) {
	}
	public void windowDeactivated(WindowEvent e) {
	}
	public void windowDeiconified(WindowEvent e) {
	}
	public void windowIconified(WindowEvent e) {
	}
	public void windowOpened(WindowEvent e) {
	}
	/**
	 * Closing the window ends the JVM with status 1, which also stops any test thread still
	 * running.
	 */
	public void windowClosing(WindowEvent e) {
		System.exit(1);
	}
}
