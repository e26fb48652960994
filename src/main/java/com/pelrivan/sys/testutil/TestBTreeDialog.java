/*
 * Collects options for a B-tree test run in an AWT dialog: four on/off flags and a key count. The
 * constructors only set parent, modality and title; execute() builds one labelled panel per
 * option, seeds the controls from the public m_b* fields and m_keyCount, and shows the dialog. The
 * getters read the live controls, so execute() must have run before any of them is called. Closing
 * the window disposes the dialog through the nested adapter.
 */
package com.pelrivan.sys.testutil;

import java.awt.Checkbox;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class TestBTreeDialog extends Dialog
{
    public TestBTreeDialog(Frame parent, boolean modal)
    {
        super(parent, modal);
    }
    public TestBTreeDialog(Frame parent, String title, boolean modal)
    {
        this(parent, modal);
        setTitle(title);
    }
    public void execute()
    {
        // With rows fixed at 4, GridLayout derives the column count from the number of components,
        // so the five panels added below give (5 + 3) / 4 = 2 columns.
        setLayout(new GridLayout( 4, 1 ));
        Container panelAddToExisting = new Panel();
        Container panelTestOn        = new Panel();
        Container panelSelectAll     = new Panel();
        Container panelKeyCount      = new Panel();
        Container panelAddKeysToVector=new Panel();
        
        Label labelAddToExisting = new Label("Add to existing");
        Label labelTestOn        = new Label("Test on");
        Label labelSelectAll     = new Label("Select All");
        Label labelKeyCount      = new Label("Number of keys");
        Label labelAddKeysToVector = new Label("Add keys to Vector");
        // The controls start from the public default fields, so a caller can preset those before
        // execute(); the fields are not written back from the controls.
        m_testOnCheckbox         = new Checkbox("",m_bTestOn);
        m_addToExistingCheckbox  = new Checkbox("",m_bAddToExisting);
        m_selectAllCheckbox      = new Checkbox("",m_bSelectAll);
        m_addKeysToVectorCheckbox  = new Checkbox("",m_bAddKeysToVector);
        m_keyCountTextField      = new TextField(""+m_keyCount, 10 ); // Allocate longword's width
        panelAddToExisting.add(labelAddToExisting);        panelAddToExisting.add(m_addToExistingCheckbox);
        panelTestOn       .add(labelTestOn       );        panelTestOn        .add(m_testOnCheckbox       );
        panelSelectAll    .add(labelSelectAll    );        panelSelectAll     .add(m_selectAllCheckbox    );
        panelAddKeysToVector.add(labelAddKeysToVector);   panelAddKeysToVector.add(m_addKeysToVectorCheckbox);
        panelKeyCount     .add(labelKeyCount     );        panelKeyCount      .add(m_keyCountTextField    );
        add(panelAddToExisting );
        add(panelTestOn        );
        add(panelSelectAll     );
        add(panelAddKeysToVector);
        add(panelKeyCount      );
        
        addWindowListener(new MyWindowAdapter(this));
        
        // Size the dialog so the controls can fit inside.
        setSize( 300, 300 );
        // For a modal dialog this call blocks until the window is disposed, so the getters can be
        // read once execute() returns.
        setVisible(true);
    }
    public int getKeyCount()
    {
        // Integer.decode also accepts 0x or # hex and leading-zero octal, so "010" gives 8; empty
        // or non-numeric text throws NumberFormatException.
        return Integer.decode(m_keyCountTextField.getText()).intValue();
    }
    public boolean getAddToExisting()
    {
        return m_addToExistingCheckbox.getState();
    }
    public boolean getTestOn()
    {
        return m_testOnCheckbox.getState();
    }
    public boolean getSelectAll()
    {
        return m_selectAllCheckbox.getState();
    }
    public boolean getAddKeysToVector()
    {
        return m_addKeysToVectorCheckbox.getState();
    }
    TextField m_keyCountTextField         = null;
    Checkbox  m_addToExistingCheckbox  = null;
    Checkbox  m_testOnCheckbox         = null;
    Checkbox  m_selectAllCheckbox      = null;
    Checkbox  m_addKeysToVectorCheckbox = null;
    public boolean m_bAddToExisting    = false;
    public boolean m_bTestOn           = true;
    public boolean m_bSelectAll        = true;
    public boolean m_bAddKeysToVector  = true;
    public int     m_keyCount          = 0;
    /**
     * Disposes the dialog on window close; an AWT Dialog otherwise ignores its close button.
     */
    static class MyWindowAdapter extends WindowAdapter
    {
        MyWindowAdapter(TestBTreeDialog dlg)
        {
            m_dlg = dlg;
        }
         public void windowClosing(WindowEvent event)
         {
             m_dlg.dispose();
         }
         private final TestBTreeDialog m_dlg;
    }
}
