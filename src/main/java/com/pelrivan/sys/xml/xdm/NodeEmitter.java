package com.pelrivan.sys.xml.xdm;

import com.pelrivan.sys.xml.util.BXDocHandler;

/**
 * Return from an Emitter, and sub-classed. 
 *
 */
public interface NodeEmitter {
	/**
	 * 
	 * @param w
	 * @return boolean (true = continue to emit children, false = don't emit children)
	 */
	boolean emitStart(BXDocHandler w);
	/**
	 * 
	 * @return boolean (true = continue traversal of doc)
	 */
	boolean emitEnd();
}
