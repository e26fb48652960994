/*
 * Shows a dialog that collects six test parameters: four integers in text fields and two booleans
 * in checkboxes. Callers may change the public m_ fields first, since execute pre-fills the
 * widgets from them. The Ready button or closing the window disposes the dialog. The values
 * entered are read only through the getters, which parse the widgets. The m_ fields are never
 * written back.
 */
package com.pelrivan.sys.testutil;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Title:			ParmsDlg
 * Description:	Dialog asking for the test parameters
 */
public class ParmsDlg extends Dialog
	implements ActionListener
{
	public ParmsDlg(Frame parent, boolean modal)
	{
		super(parent, modal);
	}
	public ParmsDlg(Frame parent, String title, boolean modal)
	{
		this(parent, modal);
		setTitle(title);
	}
	public void execute()
	{
        // There is one row for each of the seven panels added below. The rows appear in add order,
        // which puts the string-not-array row before add-to-existing.
        setLayout(new GridLayout(7, 1));
		Container lowerBoundPanel = new Panel();
		Container upperBoundPanel = new Panel();
		Container recordLengthPanel = new Panel();
		Container numberOfRecordsPanel = new Panel();
		Container readyPanel = new Panel();
		Container addToExistingPanel = new Panel();
		Container stringNotArrayPanel = new Panel();
		Label lowerBoundLabel = new Label("Lower bound");
		Label upperBoundLabel = new Label("Upper bound");
		Label recordLengthLabel = new Label("Record length");
		Label numberOfRecordsLabel = new Label("Records per transaction");
		Label addToExistingLabel = new Label("Add to existing");
		Label stringNotArrayLabel = new Label("String not array");
		Button readyButton = new Button("Ready");
		readyButton.addActionListener(this);

		// The text is the current value of the public field, for example "1" for the default lower
		// bound.
		lowerBoundTextField = new TextField(new StringBuffer().append(m_lowerBound).
			toString(), 10);
		upperBoundTextField = new TextField(new StringBuffer().append(m_upperBound).
			toString(), 10);
		recordLengthTextField = new TextField(new StringBuffer().append(m_recordLength).
			toString(), 10);
		recordsPerTransactionTextField = new TextField(new StringBuffer().append(m_recordsPerTransaction).
			toString(), 10);
		addToExistingCheckbox = new Checkbox("", m_bAddToExisting);
		stringNotArrayCheckbox = new Checkbox("", m_bStringNotArray);
		lowerBoundPanel.add(lowerBoundLabel);
		lowerBoundPanel.add(lowerBoundTextField);
		upperBoundPanel.add(upperBoundLabel);
		upperBoundPanel.add(upperBoundTextField);
		recordLengthPanel.add(recordLengthLabel);
		recordLengthPanel.add(recordLengthTextField);
		numberOfRecordsPanel.add(numberOfRecordsLabel);
		numberOfRecordsPanel.add(recordsPerTransactionTextField);
		addToExistingPanel.add(addToExistingLabel);
		addToExistingPanel.add(addToExistingCheckbox);
		stringNotArrayPanel.add(stringNotArrayLabel);
		stringNotArrayPanel.add(stringNotArrayCheckbox);
		readyPanel.add(readyButton);
		add(lowerBoundPanel);

		add(upperBoundPanel);
		add(recordLengthPanel);
		add(numberOfRecordsPanel);
		add(stringNotArrayPanel);
		add(addToExistingPanel);
		add(readyPanel);


		addWindowListener(new ParmsDlg.SymWindow(this));
		setSize(300, 300);
		setVisible(true);
	}
	/**
	 * Both Ready and the window listener only dispose the dialog. The entered values stay in the
	 * widgets for the getters.
	 */
	public void actionPerformed(ActionEvent e)
	{
		dispose();
	}
	public int getLowerBound()
	{
		// The widgets are created only in execute, so calling a getter before execute throws
		// NullPointerException. Integer.decode reads "0x1F" as 31 and a leading zero as octal
		// ("010" is 8). Text that is not an integer throws NumberFormatException.
		return Integer.decode(lowerBoundTextField.getText()).intValue();
	}
	public int getUpperBound()
	{
		return Integer.decode(upperBoundTextField.getText()).intValue();
	}
	public int getRecordLength()
	{
		return Integer.decode(recordLengthTextField.getText()).intValue();
	}
	public int getRecordsPerTransaction()
	{
		return Integer.decode(recordsPerTransactionTextField.getText()).intValue();
	}
	public boolean getAddToExisting()
	{
		return addToExistingCheckbox.getState();
	}
	public boolean getStringNotArray()
	{
		return stringNotArrayCheckbox.getState();
	}
	static class SymWindow extends WindowAdapter
	{
		SymWindow(ParmsDlg adaptee)
		{
			owner = adaptee;
		}
		public void windowClosing(WindowEvent event)
		{
			owner.dispose();
		}
		private final ParmsDlg owner;
	}
	TextField lowerBoundTextField = null;
	TextField upperBoundTextField = null;
	TextField recordLengthTextField = null;
	TextField recordsPerTransactionTextField = null;
	Checkbox addToExistingCheckbox = null;
	Checkbox stringNotArrayCheckbox = null;
	/**
	 * These defaults are shown when execute is called: bounds 1 to 10, length 1, one record per
	 * transaction, add-to-existing off and string-not-array on.
	 */
	public int m_lowerBound = 1;
	public int m_upperBound = 10;
	public int m_recordLength = 1;
	public int m_recordsPerTransaction = 1;
	public boolean m_bAddToExisting = false;
	public boolean m_bStringNotArray = true;
}
