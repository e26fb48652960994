/*
 * Hosts a plan-display applet in a stand-alone AWT window. startApplet creates the applet class by
 * name, hands it the plan tree through QryPlanDisplay.init, starts it, and shows it in a new
 * frame. The frame ends the whole process when its window is destroyed.
 */
package com.pelrivan.goxmldb.qryplan;

import java.applet.Applet;
import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;

//------------------------------------------------------------------------------
// This class is used if the Graphics Display is to be shown in a Frame AND NOT A BROWSER.
//------------------------------------------------------------------------------
class AppletFrame extends Frame
{
  public
  static AppletFrame startApplet(String strAppletClass, String title, String[] args,QryPlanNode qpn )
  {
		Applet applet;
    QryPlanDisplay qpd;

    try
    {
			// The named class needs a public no-argument constructor and must be both an Applet
			// and a QryPlanDisplay; if the class cannot be found, created or accessed, the method
			// returns null and no window appears.
			applet = (Applet) Class.forName(strAppletClass).newInstance();
      qpd = (QryPlanDisplay) applet;
		}catch (ClassNotFoundException e){
			return null;
		}catch (InstantiationException e){
			return null;
		}catch (IllegalAccessException e){
			return null;
    }

    qpd.init(qpn);
    applet.start();

		AppletFrame af  = new AppletFrame(title);

    af.add("Center", applet);
		Dimension sizeOfApplet = applet.getSize();
		sizeOfApplet.setSize(800,600);

		af.pack();
		// pack lays out the frame first, then the 800 by 600 size replaces whatever size pack
		// chose.
		af.setSize(sizeOfApplet);
		af.show();
		return af;
  }

  public
  AppletFrame(String title)
  {
    super(title);
  }

  public
  void processEvent(AWTEvent e)
  {
    // Only the window-destroy event is acted on, and it exits the JVM rather than just disposing
    // the frame.
    if (e.getID() == Event.WINDOW_DESTROY)
    {
      System.exit(0);
    }
  }
}
