/*
 * Asks the user to confirm quitting. addNotify places the buttons and label at fixed pixel
 * positions when the native peer is created, then wires the listeners. No and the window's close
 * box only hide the dialog. Yes posts a WINDOW_CLOSING event for the parent window, so the
 * parent's own window listeners decide how to close. The dialog itself is not hidden by Yes. Every
 * call to setVisible first centres the dialog on its parent.
 */
package com.pelrivan.sys.testutil;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class QuitDialog extends Dialog
{

	void QuitDialog_WindowClosing(WindowEvent event)
	{
		setVisible(false);         // hide the Dialog
	}

	void yesButton_Clicked(ActionEvent event)
	{
	// Create a new event
	EventQueue eq = Toolkit.getDefaultToolkit().getSystemEventQueue();
	// The parent is the Frame given to the constructor, so the cast to Window holds.
	WindowEvent we = new WindowEvent((java.awt.Window)getParent(),WindowEvent.WINDOW_CLOSING);
	// Send the event
	eq.postEvent(we);
	}

	void noButton_Clicked(ActionEvent event)
	{
	setVisible(false);         // hide the Dialog
	}

	public QuitDialog(Frame parent, boolean modal)
	{
		super(parent, modal);
	}

	public void addNotify()
	{
		super.addNotify();

		setLayout(null);
		setSize(337,135);
		// This goes through the overriding setVisible, which centres the dialog using the size
		// just set.
		setVisible(false);
		yesButton.setLabel(" Yes ");
		add(yesButton);
		yesButton.setFont(new Font("Dialog", Font.BOLD, 12));
		yesButton.setBounds(72,84,79,22);
		noButton.setLabel("  No  ");
		add(noButton);
		noButton.setFont(new Font("Dialog", Font.BOLD, 12));
		noButton.setBounds(180,84,79,22);
		label1.setText("Do you really want to quit?");
		add(label1);
		label1.setBounds(84,36,180,23);
		setTitle("A Basic Application - Quit");
		addWindowListener(new QuitDialog.Window(this));

		QuitDialog.Action buttonAction = new QuitDialog.Action();
		noButton.addActionListener(buttonAction);
		yesButton.addActionListener(buttonAction);
	}

	public QuitDialog(Frame parent, String title, boolean modal)
	{
		this(parent, modal);
		setTitle(title);
	}

	/**
	 * Shows or hides the component depending on the boolean flag b.
	 * @param b  if true, show the component; otherwise, hide the component.
	 * @see java.awt.Component#isVisible
	 */
	public synchronized void setVisible(boolean b)
	{
		Rectangle bounds = getParent().getBounds();
		Rectangle dialogBounds = getBounds();
		// For a parent at (100,50) sized 800x600 and this 337x135 dialog, integer division gives
		// (100+231, 50+232), which is (331,282).
		setLocation(bounds.x + (bounds.width - dialogBounds.width)/ 2,
						bounds.y + (bounds.height - dialogBounds.height)/ 2);
		super.setVisible(b);
	}


	java.awt.Button yesButton = new java.awt.Button();
	java.awt.Button noButton = new java.awt.Button();
	java.awt.Label label1 = new java.awt.Label();

	static class Window extends WindowAdapter
	{
		private final QuitDialog owner;
		Window(QuitDialog adaptee) {owner = adaptee;}
		public void windowClosing(WindowEvent event)
		{
			Object src = event.getSource();
			if (src == owner)
				owner.QuitDialog_WindowClosing(event);
		}
	}
	class Action implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object src = event.getSource();
			if (src == QuitDialog.this.noButton)
				QuitDialog.this.noButton_Clicked(event);
			else if (src == QuitDialog.this.yesButton)
				QuitDialog.this.yesButton_Clicked(event);
		}
	}
}
