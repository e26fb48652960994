/*
 * A dialog with one "Print Keys?" checkbox placed at absolute coordinates under a null layout. The
 * coordinates are meant for the client area: on the first addNotify the window is grown by its
 * insets and each component is shifted by the left and top insets. Every setVisible call centres
 * the dialog over its parent.
 */
package com.pelrivan.sys.testutil;

import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class Traverse1Dlg extends Dialog
{
	public Traverse1Dlg(Frame parent, boolean modal)
	{
		super(parent, modal);
		setLayout(null);
		setSize(430,270);
		setVisible(false);
		dbPrintKeys.setLabel("Print Keys?");
		add(dbPrintKeys);
		dbPrintKeys.setBounds(60,84,100,40);
		setTitle("Traverse1Dlg");
		SymWindow aSymWindow = new SymWindow(this);
		this.addWindowListener(aSymWindow);
	}
	boolean fComponentsAdjusted = false;
	public void addNotify()
	{
		// Record the size of the window prior to calling parents addNotify.
		Dimension size = getSize();

		super.addNotify();

		// The flag stops a later addNotify, e.g. after removeNotify, from growing the window and
		// shifting the components a second time.
		if (fComponentsAdjusted)
		    return;

		// Adjust components according to the insets
		setSize(getInsets().left + getInsets().right + size.width, getInsets().top + getInsets().bottom + size.height);
		Component components[] = getComponents();
		for (int i = 0; i < components.length; i++)
		{
		    Point p = components[i].getLocation();
		    p.translate(getInsets().left, getInsets().top);
		    components[i].setLocation(p);
		}
		fComponentsAdjusted = true;
	}
	public Traverse1Dlg(Frame parent, String title, boolean modal)
	{
		this(parent, modal);
		setTitle(title);
	}
    public synchronized void setVisible(boolean b)
	{
	    // Center the dialog over its parent
	    Rectangle bounds = getParent().getBounds();
	    Rectangle dialogBounds = getBounds();

	    // E.g. a parent at (100, 100) sized 800x600 and this 430x270 dialog give location (285,
	    // 265).
	    setLocation(bounds.x + (bounds.width - dialogBounds.width)/ 2,
	        bounds.y + (bounds.height - dialogBounds.height)/2);

	    super.setVisible(b);
	}
	Checkbox dbPrintKeys = new Checkbox();
	
    static class SymWindow extends WindowAdapter
    {
    	public void windowClosing(WindowEvent event)
    	{
    		Object object = event.getSource();
    		// Only closing events from the dialog this adapter was built for dispose it.
    		if (object == dlg)
    			dlg.Traverse1Dlg_WindowClosing(event);
    	}
    	private final Traverse1Dlg dlg;
    	SymWindow(Traverse1Dlg dialog) { dlg = dialog; }
    }
	void Traverse1Dlg_WindowClosing(WindowEvent event)
	{
		dispose();
	}
}
