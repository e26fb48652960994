/*
 * Builds a Swing window that lists tests in a Test menu and runs the one the user picks. The
 * constructor lays out a scrolling text area in the centre and a status label at the south, then
 * fills the menu from the names returned by readNames. Choosing an item passes its name to
 * executeTest. Test output reaches the window through print, which appends to the text area.
 * setStatus colours the label and content pane by matching the exact status text.
 */
package com.pelrivan.sys.testutil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Title: 		FrameTestDriver
 * Description: A main test tool to bring up a Frame and run the tests. After main is called,
 * 	the frame appears on the screen with the menu that has the list of all tests.
 * 	Choose a test and to execute it
 */
public class FrameTestDriver extends TestDriver
	implements ActionListener, WindowListener
{

	public static void main(String[] args)
	{
	    new FrameTestDriver();
	}
	FrameTestDriver()
	{
		m_frame = new JFrame(TITLE);
		m_frame.setSize(WIDTH, HEIGHT);
		m_frame.addWindowListener(this);
		m_contentPane = m_frame.getContentPane();
		m_contentPane.setLayout(new BorderLayout());
		m_contentPane.setBackground(Color.pink);
		JScrollPane pane = new JScrollPane();
		m_contentPane.add("Center", pane);
		// m_textArea is created by its field initializer, which runs before this constructor body,
		// so it already exists here.
		pane.setViewportView(m_textArea);
		m_statusLabel = new JLabel();
		m_statusLabel.setBackground(Color.cyan);
		m_contentPane.add("South", m_statusLabel);
		// This must come after m_statusLabel and m_contentPane are assigned, because setStatus
		// uses both. It also replaces the pink background set above with white.
		setStatus("No test has been run yet. Choose the test or exit.", null);
		JMenuBar menuBar = new JMenuBar();
		m_frame.setJMenuBar(menuBar);
		menuBar.add(getMenu());
		m_frame.setVisible(true);
	}
	private JMenu getMenu()
	{
		JMenu menu = new JMenu("Test");
		// Each name read becomes one menu item, with this object as its listener.
		String[] testNames = readNames();
		for (int i = 0; i < testNames.length; i++)
		{
			String name = testNames[i];
			JMenuItem item = new JMenuItem(name);
			item.addActionListener(this);
			menu.add(item);

		} //for i
		return menu;
	}
	 // print interface
	public synchronized void print(String message)
	{
		m_textArea.append(message);
	}

	public JFrame getFrame()
	{
		return m_frame;
	}

	protected String setStatus(String sStatus, String sTestName)
	{
		String sTotalStatus = super.setStatus(sStatus, sTestName);
		m_statusLabel.setText(sTotalStatus);
		// The colours depend on an exact string match, so a status text that differs in any
		// character falls to the last branch. A null sStatus throws NullPointerException at this
		// first equals.
		if (sStatus.equals("No test has been run yet. Choose the test or exit."))
			m_contentPane.setBackground(Color.white);
		else if (sStatus.equals("The test is executing. Wait or exit by <Crtl C> in console."))
		{
			m_contentPane.setBackground(Color.black);
			m_statusLabel.setForeground(Color.white);
		}
		else if (sStatus.equals("Test succeeded. Choose another test or exit the window."))
		{
			m_contentPane.setBackground(Color.lightGray);
			m_statusLabel.setForeground(Color.black);
		}
		else if (sStatus.equals("Error. Exit, please."))
		{
			m_contentPane.setBackground(Color.red);
			m_statusLabel.setForeground(Color.white);
		}
		else
		{
			// The label text was set before this line, so only the returned string carries the
			// note, not the label.
			sTotalStatus += "\nUnrecognized status.";
			m_contentPane.setBackground(Color.red);
		}
		refresh();
		return sTotalStatus;
	}
	private void refresh()
	{
		// Turning both components off and on again makes Swing invalidate and repaint them with
		// the new colours.
		m_textArea.setVisible(false);
		m_statusLabel.setVisible(false);
		m_textArea.setVisible(true);
		m_statusLabel.setVisible(true);
	}
	// ActionListener
	public void actionPerformed(ActionEvent e)
	{
		// A JMenuItem with no explicit action command reports its text, so this is the test name
		// read by readNames.
		String testName = e.getActionCommand();
		executeTest(testName);
	}
	// Window listener interface
	public void windowActivated(WindowEvent e)
	{
	}
	public void windowClosed(WindowEvent e)
	{
	}
	public void windowDeactivated(WindowEvent e)
	{
	}
	public void windowDeiconified(WindowEvent e)
	{
	}
	public void windowIconified(WindowEvent e)
	{
	}
	public void windowOpened(WindowEvent e)
	{
	}
	public void windowClosing(WindowEvent e)
	{
		// The process exits with status 1 on every window close, even after tests succeed.
		System.exit(1);
	}
	private JFrame       	m_frame         		= null;
	private JTextArea		m_textArea				= new JTextArea();
	private JLabel			m_statusLabel     		= null;
	private Container 		m_contentPane			= null;
	private static final int	WIDTH 				= 800;
	private static final int	HEIGHT				= 600;
	private static final String	TITLE				= "Example Corp's test tool";
}
