/*
 * Shows a modal dialog that collects a user name and password and, only when OK is pressed,
 * packages them as an AuthenticationInfo that the caller reads with getAuthenticationInfo after
 * the dialog has closed. Cancel leaves that result null, and the window's own close control does
 * nothing, so only the two buttons end the dialog.
 */
package com.pelrivan.goxmldb.util;

import com.pelrivan.goxmldb.AuthenticationInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class AuthenticationInfoDialog extends JDialog
{
	/**
	 * Both start null, so the text fields open empty; OK overwrites them with what was typed.
	 */
	private String 				m_name = null;
	private String 				m_password = null;

	private JTextField 			m_nameTextField = null;
	private JPasswordField 		m_passTextField = null;
	
	/**
	 * Stays null unless OK was pressed, which is how a caller tells a cancel from a login.
	 */
	private AuthenticationInfo 	m_info = null;
	
	public AuthenticationInfoDialog(Frame parent)
	{
		super(parent, "Authentication", true);
	  
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	  
		getContentPane().setLayout(new BorderLayout());
	  
		JPanel panel = new JPanel();
		panel.add(new JLabel("Name:"));
		m_nameTextField = new JTextField(m_name, 20);
		panel.add(m_nameTextField);
		      
		panel.add(new JLabel("Password:"));
		m_passTextField = new JPasswordField(m_password, 20);
		panel.add(m_passTextField);
	  
		JPanel buttonPanel = new JPanel();
		JButton okButton = new JButton("OK");
		okButton.addActionListener(
			new ActionListener()
			{ 
				public void actionPerformed(ActionEvent evt) 
				{
					m_name = m_nameTextField.getText();
					// getPassword returns a char array; an empty field yields an empty string, not
					// null.
					m_password = new String(m_passTextField.getPassword());
			
					m_info = new AuthenticationInfo(m_name, m_password);
		    	  
					dispose();
				}
			}
		);
		buttonPanel.add(okButton);
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(
			new ActionListener() 
			{ 
				public void actionPerformed(ActionEvent evt) 
				{ 
					// close without setting the authentication info
					dispose();
				}
			}
		);
		buttonPanel.add(cancelButton);
	  
		getContentPane().add("Center", panel);
		getContentPane().add("South", buttonPanel);
      
		pack();
	  
		setResizable(false);

		// center the dialog relative to the parent frame's size
		Dimension dlgSize = getSize();
		Dimension frmSize = parent.getSize();

		// Only the parent's size is used, not its location: an 800x600 frame and a 300x100 dialog
		// give (250, 250), and a dialog larger than the frame is clamped to 0.
		setBounds(Math.max((frmSize.width - dlgSize.width) / 2, 0),
                Math.max((frmSize.height - dlgSize.height) / 2, 0), dlgSize.width,
                dlgSize.height);
    }
	
	public AuthenticationInfo getAuthenticationInfo()
	{
		return m_info;
	}
}
