package com.pelrivan.goxmldb.client;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.XResultSet;
import com.pelrivan.goxmldb.common.DbObjectId;
import com.pelrivan.goxmldb.util.ECMap;
import com.pelrivan.goxmldb.util.ErrMsg;
import com.pelrivan.sys.util.DataIOStream;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.util.StringTable;
import com.pelrivan.sys.util.StringTableImpl;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.util.BXDocReader;
import com.pelrivan.sys.xml.util.BXEventsToFlexString;
import com.pelrivan.sys.xml.xdm.XDMValue;

import java.io.IOException;

/**
 * Client-side cursor over a server result set named by resultsRef. Each nextValue() pulls one item
 * into currentResult. The valid flag is cleared only by invalidate(), which the owning statement
 * calls on re-execute or close.
 */
public class RemoteXResultSet implements XResultSet {

	private boolean valid = false;
	private boolean resultAvailable = false;

	private DbObjectId resultsRef;
	private Session session;
	private DataIOStream currentResult;
	private BXDocReader docReader;
	private BXDocHandler docHandler;
	private BXEventsToFlexString eventConverter;
	private StringTable stringTable;

	public RemoteXResultSet(DbObjectId rsRef, Session session) {
		currentResult = new DataIOStream();
		docReader = new BXDocReader(null, null);
		eventConverter = new BXEventsToFlexString();
		this.resultsRef = rsRef;
		this.session = session;
		stringTable = new RemoteStringTable(session,
				new StringTableImpl());
		valid = true;
	}

	/**
	 * initialize the cursor to point before the first value, i.e. before the
	 * first sequence element returned as a result of a query.
	 * 
	 */
	public void beforeFirst() throws XDBException {
		checkIfValid();
		session.resetResults(resultsRef);
		resultAvailable = false;
	}

	/**
	 * Look for the next sequence element (items).
	 * 
	 * @return true if a valid item was found; false if end of results (no other
	 *         items)
	 */
	public boolean nextValue() throws XDBException {
		checkIfValid();
		// Overwrites currentResult with the next item. Once the session reports the end,
		// resultAvailable stays false, so fsbGet and emit throw until beforeFirst and a successful
		// nextValue.
		resultAvailable = session.getResults(resultsRef, currentResult);
		return resultAvailable;
	}

	/**
	 * get the value of the current item of the result set as a String. If the
	 * items were document nodes, the XML text of the document is returned.
	 * 
	 * @param destination
	 *            the buffer where to store the result; the buffer MUST BE
	 *            allocated by the caller.
	 * @param append
	 *            if true, then the result is appended to the content of
	 *            destination; otherwise, the content of destination is cleared.
	 * 
	 */
	public void fsbGet(FlexStringBuffer destination, boolean append)
			throws XDBException {
		checkIfValid();
		if (!resultAvailable)
			throw new XDBException(XDBException.EC_Processing, ErrMsg.MID_NoResultAvailable);

		if (!append)
			destination.clear();

		// skip the first int which is the size of the data which follow it
		try {
			// Rewinding to 0 on every call lets the same item be read more than once, since a
			// previous fsbGet or emit has already consumed the stream.
			currentResult.seek(0);
			currentResult.readInt();
		} catch (IOException e) {
			throw ECMap.getXDBEx(e);
		}

		docReader.setStream(currentResult);
		docReader.setStringTable(stringTable);

		// The reader is shared with emit(), so the handler must be set on each call. emit() puts
		// the registered handler back.
		docReader.setDocHandler(eventConverter);
		eventConverter.setBuffer(destination);
		docReader.emit();
	}

	public void xdmValueGet(XDMValue result) throws XDBException {
		// TODO
	}

	/**
	 * emit the XML events that represent the value (or document) of the current
	 * item of the result set. If the items were text nodes, the method
	 * docHandler#startText() is called on the registered document handler. If
	 * the items were document nodes, then startDocument() and endDocument() are
	 * called respectively at the start and at the end of the document, as well
	 * as intermediate events every time a tag or PI is found.
	 * 
	 * @throws XDBException
	 */
	public void emit() throws XDBException {
		checkIfValid();
		if (!resultAvailable)
			throw new XDBException(XDBException.EC_Processing, ErrMsg.MID_NoResultAvailable);
		// skip the first int which is the size of the data which follow it
		try {
			currentResult.seek(0);
			currentResult.readInt();
		} catch (IOException e) {
			throw ECMap.getXDBEx(e);
		}

		docReader.setStream(currentResult);
		docReader.setStringTable(stringTable);
		// docHandler stays null until registerDocHandler is called.
		docReader.setDocHandler(docHandler);
		docReader.emit();
	}

	/**
	 * get the values of all items of the result set as a String. If the items
	 * were document nodes, the XML text of the document is returned.
	 * 
	 * @param destination
	 *            the buffer where to store the result; the buffer MUST BE
	 *            allocated by the caller.
	 * @param append
	 *            if true, then the result is appended to the content of
	 *            destination; otherwise, the content of destination is cleared.
	 * 
	 */
	public void fsbGetAll(FlexStringBuffer destination, boolean append)
			throws XDBException {
		checkIfValid();
		// Rewinds the server cursor, so any earlier position is lost. After the loop
		// resultAvailable is false.
		beforeFirst();

		if (!append)
			destination.clear();

		while (nextValue()) {
			// Always appends, so items are concatenated in order. Clearing, if asked for, happened
			// once above.
			fsbGet(destination, true);
		}
	}

	public void xdmValueGetAll(XDMValue result) throws XDBException {
		// TODO
	}

	/**
	 * emit the XML events that represent the value (or document) of ALL items
	 * of the result set, by calling emit() for each item from the start.
	 * 
	 * @throws XDBException
	 */
	public void emitAll() throws XDBException {
		checkIfValid();
		// Restarts from the first item regardless of the current position.
		beforeFirst();
		while (nextValue()) {
			emit();
		}
	}

	/**
	 * register the user-defined doc handler to be used when items from the
	 * result set are emitted.
	 * 
	 * @param docHandler
	 * @throws XDBException
	 */
	public void registerDocHandler(BXDocHandler docHandler) throws XDBException {
		// Not checked against valid, so a handler can be registered on an invalidated set.
		this.docHandler = docHandler;
	}

	/**
	 * close this result set and release all resources
	 * 
	 * @throws XDBException
	 */
	public void close() throws XDBException {
		// Leaves valid unchanged; only invalidate() clears it.
		session.closeResultSet(resultsRef);
	}

	public void invalidate() {
		valid = false;
	}

	private void checkIfValid() throws XDBException {
		if (!valid) {
			throw new XDBException(-1, "Result set is not valid");
		}
	}

}
