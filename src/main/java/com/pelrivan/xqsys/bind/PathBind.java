/*
 * Document-event handler that binds a path ending in data() and collects the matched values into a
 * caller-supplied vector between eventsBegin and eventsEnd.
 */
package com.pelrivan.xqsys.bind;

import com.pelrivan.sys.xml.util.BXDocHandler;

import java.util.Vector;

public
interface
PathBind extends BXDocHandler
{
        public
	void
	setPath(String a_path) throws RuntimeException;
	public
	String getPath();


	public
	void
	setTarget(Vector a_target);


	public
	BXDocHandler
	getInputDocHandler();
	
	public
	void
	eventsBegin(Vector a_target);
	
	public
	void
	eventsEnd();

}
