package com.pelrivan.sys.testutil;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * AWT window whose Test menu is filled from TestNames.txt in the working directory. Choosing an
 * item loads the class with that label as its name and runs it as a TestCase.
 */
public class Frame1 extends Frame
{
	FileDialog openFileDialog1;
	TextArea textArea1;
	Label label1;

	MenuBar mainMenuBar;

	Menu menu1;
	MenuItem Open;
	MenuItem Exit;

	Menu menu2;
	MenuItem Externalize;

	Menu menu3;
	MenuItem About;

	void About_Action(ActionEvent event)
	{
				AboutDialog dlg = new AboutDialog(this, true);
				dlg.setVisible(true);


	}

	void Exit_Action(ActionEvent event)
	{
			setVisible(false);         // hide the Frame
			dispose();                 // free the system resources
			System.exit(0);            // close the application

	}

	void Open_Action(ActionEvent event)
	{
		openFileDialog1.setVisible(true);
	}

	void executeTest(String testName)
	{
		try
		{
			// The name must be a fully qualified class with a public no-argument constructor. Any
			// failure, including a class that is not a TestCase, is printed to standard error
			// and recorded in m_bTestFailed.
			Class test = Class.forName(testName);
			TestCase t = (TestCase)(test.newInstance());
			t.executeTest(this, textArea1);
		}
		catch (Exception e)
		{
			m_bTestFailed = true;
			e.printStackTrace();
		}

	}

	void Frame1_WindowClosing(WindowEvent event)
	{
		setVisible(false);         // hide the Frame
		dispose();                 // free the system resources
		System.exit(0);            // close the application

	}

	public Frame1()
	{
	}

	public Frame1(String title)
	{
		this();
		setTitle(title);
	}

	/**
	 * Shows or hides the component depending on the boolean flag b.
	 * @param b  if true, show the component; otherwise, hide the component.
	 * @see java.awt.Component#isVisible
	 */
	public synchronized void setVisible(boolean b)
	{
		// Every call moves the frame to (400, 400), including calls that hide it.
		int x = 400;
		int y = 400;
		setLocation(x, y);
		super.setVisible(b);
	}

	static public void main(String args[]) throws Exception
	{
		(new Frame1()).setVisible(true);
	}

	/**
	 * The whole UI is built when the peer is created. Test names go into the static cm_vTestNames,
	 * so a second Frame1 appends the same names again.
	 */
	public void addNotify()
	{
		TestAction testAction = new TestAction();
		try
		{
			super.addNotify();

			setLayout(null);
			setSize(700, 600);
			openFileDialog1 = new FileDialog(this, "Open", FileDialog.LOAD);
			textArea1 = new TextArea();
			textArea1.setBounds(getInsets().left + 20, getInsets().top + 20, 650, 540);
			add(textArea1);

			setTitle("Choose the class name from Test menu");

			//Menu creations

			mainMenuBar = new MenuBar();

			// File menu

			menu1 = new Menu("File");
			Open = new MenuItem("Open...");
			menu1.add(Open);
			menu1.addSeparator();
			Exit = new MenuItem("Exit");
			menu1.add(Exit);
			mainMenuBar.add(menu1);

			// Test menu

			menu2 = new Menu("Test");
			// For test menu - read the names of tests from the file "TestNames.txt"
			boolean bIsEOF = false;
			String testName = "";
			File fTestNames = new File("TestNames.txt");
			// A missing file only writes a note here. The FileReader below then throws
			// FileNotFoundException, which skips the rest of the setup, so no Test or Help menu,
			// menu bar or menu listeners are installed; only the window listener is added.
			if(!fTestNames.exists())
				textArea1.append("File Not exist!");
			textArea1.append(fTestNames.getAbsolutePath());
			BufferedReader reader = new BufferedReader(new FileReader(fTestNames));
			try
			{
			while(!bIsEOF)
			{
				testName = reader.readLine();
				if(testName == null)
					bIsEOF = true;
				// Empty lines are skipped, so charAt(0) below always has a character. Lines are
				// not trimmed, so a line of spaces still becomes a menu item.
				if(!bIsEOF && testName.length() > 0)
				{
					cm_vTestNames.add(testName);
					MenuItem testMenu = new MenuItem(testName);
					menu2.add(testMenu);
					testMenu.addActionListener(testAction);
				}
			}
			}
			finally
			{
				reader.close();
			}

			mainMenuBar.add(menu2);

			// About menu
			menu3 = new Menu("Help");
			mainMenuBar.setHelpMenu(menu3);          // this is a special case
			About = new MenuItem("About");
			menu3.add(About);
			mainMenuBar.add(menu3);

			setMenuBar(mainMenuBar);

			// The listener only reacts to events whose source is this frame.
			addWindowListener(new Frame1.Window(this));

			Frame1.Action menuAction = new Frame1.Action();
			Open.addActionListener(menuAction);
			About.addActionListener(menuAction);
			Exit.addActionListener(menuAction);
		}
		catch (FileNotFoundException fne)
		{
			textArea1.append("File not found");
			addWindowListener(new Frame1.Window(this));
		}
		catch (IOException io)
		{
		}

		// A test name prefixed with '!' is run at once and the application exits
		for(int i=0; i<cm_vTestNames.size(); i++)
		{
			// This loop also runs after a read failure, with whatever names were collected. The
			// first '!' entry runs on this thread and the process then exits, so later entries are
			// never checked.
			String testName = (String)cm_vTestNames.elementAt(i);
			if(testName.charAt(0) == '!')
			{
				executeTest(testName.substring(1));
				System.exit(m_bTestFailed ? 1 : 0);
			}

		}
	}

	// Test names read from the file
	private static Vector cm_vTestNames = new Vector();

	// Set when executeTest catches a failure
	private boolean m_bTestFailed = false;

	static class Window extends WindowAdapter
	{
		private final Frame1 owner;
		Window(Frame1 frame) { owner = frame; }
		public void windowClosing(WindowEvent event)
		{
			Object src = event.getSource();
			if(src == owner)
				owner.Frame1_WindowClosing(event);
		}
	}


	class Action implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object src = event.getSource();
			if (src == Frame1.this.Open)
				Frame1.this.Open_Action(event);
			else if (src == Frame1.this.About)
				Frame1.this.About_Action(event);
			else if (src == Frame1.this.Exit)
				Frame1.this.Exit_Action(event);
		}
	}

	class TestAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object src = event.getSource();
			// The class name must match exactly, so MenuItem subclasses are ignored. The item
			// label is used unchanged as the test class name.
			if (src.getClass().getName().compareTo("java.awt.MenuItem") == 0)
			{
				String label = ((MenuItem)src).getLabel();
				StringBuffer buf = new StringBuffer();
				buf.append(label);
				String strTestName = buf.toString();
				executeTest(strTestName);
			}

		}

	}
}
