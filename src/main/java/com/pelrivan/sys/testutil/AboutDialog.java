package com.pelrivan.sys.testutil;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Modal About box of the test harness, centred over its parent frame; OK or closing hides it.
 */
public class AboutDialog extends Dialog
{
	public AboutDialog(Frame parent, boolean modal)
	{
		super(parent, modal);
	}

	public void addNotify()
	{
		super.addNotify();

		setLayout(null);
		setSize(337,135);
		okButton.setLabel("  OK  ");
		add(okButton);
		okButton.setFont(new Font("Dialog", Font.BOLD, 12));
		okButton.setBounds(129,84,79,22);
		label1.setText("GoXML DB storage engine test harness");
		add(label1);
		label1.setBounds(48,36,260,23);
		setTitle("About");
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) { setVisible(false); }
		});
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) { setVisible(false); }
		});
	}

	/**
	 * Centres the dialog on the parent before showing it, as QuitDialog does.
	 */
	public synchronized void setVisible(boolean b)
	{
		Rectangle bounds = getParent().getBounds();
		Rectangle dialogBounds = getBounds();
		setLocation(bounds.x + (bounds.width - dialogBounds.width)/ 2,
						bounds.y + (bounds.height - dialogBounds.height)/ 2);
		super.setVisible(b);
	}

	java.awt.Button okButton = new java.awt.Button();
	java.awt.Label label1 = new java.awt.Label();
}
