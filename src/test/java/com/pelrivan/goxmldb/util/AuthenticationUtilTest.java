/*
 * getAuthenticationInfo blocks while its dialog is open, so ask runs it on its own thread and the
 * test thread polls the open windows every 100 ms. When the dialog is showing, answer fills the
 * fields and presses the named button on the Swing event thread. ask then returns what the call
 * gave back.
 */
package com.pelrivan.goxmldb.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.pelrivan.goxmldb.AuthenticationInfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Fills in the dialog and presses a button while getAuthenticationInfo waits. Needs a display
 * (Xvfb on CI).
 */
public class AuthenticationUtilTest
{
	@BeforeClass
	public static void useDisplay()
	{
		System.setProperty("java.awt.headless", "false");
	}

	/**
	 * JPasswordField is checked before JTextField because it is a subclass; otherwise the password
	 * field would be filled with the user name.
	 */
	private static void answer(Container c, String button)
	{
		for (Component comp : c.getComponents())
		{
			if (comp instanceof JPasswordField)
				((JPasswordField) comp).setText("secret");
			else if (comp instanceof JTextField)
				((JTextField) comp).setText("bob");
			else if (comp instanceof JButton && ((JButton) comp).getText().equals(button))
				((JButton) comp).doClick();
			else if (comp instanceof Container)
				answer((Container) comp, button);
		}
	}

	private static AuthenticationInfo ask(String button) throws Exception
	{
		// A FutureTask lets the test thread wait for the dialog's result while it keeps polling.
		FutureTask<AuthenticationInfo> result = new FutureTask<>(AuthenticationUtil::getAuthenticationInfo);
		new Thread(result).start();
		while (!result.isDone())
		{
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w instanceof AuthenticationInfoDialog && w.isShowing())
					SwingUtilities.invokeAndWait(() -> answer(((AuthenticationInfoDialog) w).getContentPane(), button));
		}
		return result.get();
	}

	@Test(timeout = 20000)
	public void okReturnsTheTypedCredentials() throws Exception
	{
		AuthenticationInfo info = ask("OK");
		assertEquals("bob", info.getUserName());
		// The password is compared through its encrypted form, the one form the returned object
		// exposes.
		assertEquals(new AuthenticationInfo("bob", "secret").getEncryptedPassword(), info.getEncryptedPassword());
		// After OK every window must be disposed, not just hidden.
		for (Window w : Window.getWindows())
			assertFalse(w.isDisplayable());
	}

	@Test(timeout = 20000)
	public void cancelReturnsNull() throws Exception
	{
		assertNull(ask("Cancel"));
	}
}
