/*
 * Asks for one integer in a dialog whose only text field starts at "100000". getOption builds the
 * content, shows the dialog and, if the dialog is modal, blocks until Enter in the field or
 * closing the window disposes it.
 */
package com.pelrivan.sys.testutil;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Title:			OptionDialog
 * Description:	Dialog asking for a single numeric option
 */
public class OptionDialog extends Dialog
	implements ActionListener
{
	public OptionDialog(Frame parent, boolean modal)
	{
		super(parent, modal);
	}
	public OptionDialog(Frame parent, String title, boolean modal)
	{
		this(parent, modal);
		setTitle(title);
	}
	public int getOption()
	{
        setLayout(new FlowLayout());
		TextField textField = new TextField("100000");
		textField.addActionListener(this);
		add(textField);
		addWindowListener(new OptionDialog.SymWindow(this));
		setSize(300, 300);
		setVisible(true);
		// Integer.decode accepts prefixes, so "0x10" gives 16 and "010" gives 8. Non-numeric text
		// throws NumberFormatException.
		return Integer.decode(textField.getText()).intValue();
	}
	public void actionPerformed(ActionEvent e)
	{
		dispose();
	}
	static class SymWindow extends WindowAdapter
	{
		SymWindow(OptionDialog adaptee)
		{
			owner = adaptee;
		}
		public void windowClosing(WindowEvent event)
		{
			owner.dispose();
		}
		private final OptionDialog owner;
	}
}
