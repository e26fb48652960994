/*
 * Declares a cursor over an XDM sequence: start and end tests, stepping with next, reset, reading
 * the current item, and emitting it to a document handler.
 */
package com.pelrivan.sys.xml.xdm;

import com.pelrivan.sys.xml.util.BXDocHandler;

public
interface XDMIterator
{
    public boolean
    isAtStart();

    public boolean
    isAtEnd();

    public int
    next();

    public void
    reset();

    public XDMValue
    getCurrent(
        XDMValue                        aData,
        int                             aTypeId,
        byte                            aOptions);

    public void
    emitCurrent(
        BXDocHandler                    aDocHandler );
}
