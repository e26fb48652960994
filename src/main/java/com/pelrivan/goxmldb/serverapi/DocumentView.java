/*
 * Gives read and write access to one stored XML document. Its bytes live in a stream record and
 * are worked on in an in-memory buffer; while the view is write-locked, the buffer is written back
 * on close. Two tables map each index XPath to a Vector of keys: the old table holds the keys the
 * indexes already have, and the new table holds keys built from the current content. On close or
 * delete, updateIndexes compares the two tables and changes only the index entries that differ.
 * Every public method needs the view to be open, and work on the indexes is synchronized on the
 * root view's shared object.
 */
package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.streamstore.StreamRecord;
import com.pelrivan.sys.util.DataIOStream;
import com.pelrivan.sys.util.DeadLockRollBackException;
import com.pelrivan.sys.util.DeletedException;
import com.pelrivan.sys.util.DuplicateFoundException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.Key;
import com.pelrivan.sys.util.KeyNeeded;
import com.pelrivan.sys.util.NotFoundException;
import com.pelrivan.sys.util.PositionOrigin;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.xdm.StringValue;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DocumentView implements Document {
	/**
	 * Creates a new, empty document with a fresh stream record; its old-key table starts empty, so
	 * every key built later is inserted into the indexes on close.
	 */
	public DocumentView(RootView rootView) throws IOException {
		m_rootView = rootView;
		m_srec = m_rootView.getStreamTable().createStreamRecord();
		m_documentId = new DocumentId(m_srec.getStreamId());
		m_isOpen = true;
	}

	/**
	 * Opens an existing document under the given lock and loads its bytes into the buffer; under a
	 * write lock it also builds the old-key table, so the changes made before close can be
	 * compared with it.
	 */
	DocumentView(RootView rootView, DocumentId documentId, byte lockType,
			boolean fReplaceDoc) throws IOException, DeletedException {
		m_rootView = rootView;

		m_srec = documentId.getStreamId().getStreamRecord(
				m_rootView.getStreamTable().getSession(), lockType);
		m_documentId = new DocumentId(m_srec.getStreamId());

		// Must come before buildKeys, which reads its keys from the loaded buffer.
		load();

		m_isOpen = true;

		// lock type 3: write lock
		if (lockType == 3)
			m_rootView.getDocWriter().buildKeys(m_dios, m_htOldKeys);

		m_fReplaceDoc = fReplaceDoc;
	}

	public DocumentId getDocumentId() {
		FailUtil.assertCondition(m_isOpen, "must be open");
		return m_documentId;
	}

	public int getVersionNumber() {
		FailUtil.assertCondition(m_isOpen, "must be open");
		return m_srec.getVersionNumber();
	}

	public byte getCurrentLockType() {
		FailUtil.assertCondition(m_isOpen, "must be open");
		return m_srec.getCurrentLockType();
	}

	public Root getRoot() {
		FailUtil.assertCondition(m_isOpen, "must be open");
		return m_rootView;
	}

	Object getSynchObject() {
		return m_rootView.getSynchObject();
	}

	/**
	 * Removes the document's full-text entry, then its index keys, then its stream record, and
	 * leaves the view closed.
	 */
	public void delete() throws IOException {
		FailUtil.assertCondition(m_isOpen, "must be open");
		synchronized (getSynchObject()) {

			FullTextIndex fti = m_rootView.getFullTextIndex();
			if (fti != null) {
				fti.open(false);
				fti.deleteDocument(getDocumentId());
				fti.close();
			}

			m_rootView.removeFromHashtable(this);
			// Clearing the new keys and running the comparison deletes every old key from each
			// index; it must run before the old table is dropped.
			deleteAllKeys();
			m_htOldKeys = null;
			m_srec.delete();
			m_isOpen = false;
		}
	}

	public void empty() {
		FailUtil.assertCondition(m_isOpen, "must be open");
		m_srec.setSize(0);
	}

	void load() throws IOException {
		// The buffer is sized to the whole record, so the full document is held in memory.
		byte[] ba = new byte[m_srec.size()];
		m_srec.readFully(ba);
		m_dios.setBuffer(ba, 0);
	}

	/**
	 * Truncating to zero before the write drops leftover bytes of a longer earlier version; only
	 * m_dios.size() bytes are written, because the array from getBytes can be longer than the
	 * content.
	 */
	void save() throws IOException {
		m_srec.seek(PositionOrigin.START, 0);
		byte ba[] = m_dios.getBytes();
		FailUtil.assertCondition(ba != null, "null buffer!");
		m_srec.setSize(0);
		m_srec.write(ba, 0, m_dios.size());
	}

	/**
	 * Closes the view to this document.
	 */
	public void close() throws IOException {
		actualClose(true, false);
	}

	/**
	 * Under a write lock (3), indexes are updated, the buffer saved and the record flushed;
	 * otherwise indexes are updated only when updateIfUnsaved is set. With removeFromHT false, the
	 * caller removes the view from the root's table itself.
	 */
	void actualClose(boolean removeFromHT, boolean updateIfUnsaved)
			throws IOException {
		FailUtil.assertCondition(m_isOpen, "must be open");
		byte currentLockType = m_srec.getCurrentLockType();
		synchronized (getSynchObject()) {
			if (currentLockType == 3) {
				updateIndexes();
				save();
				m_srec.flush();
			} else if (updateIfUnsaved) {
				updateIndexes();
			}

			m_htOldKeys = null;
			if (removeFromHT)
				m_rootView.removeFromHashtable(this);
			m_srec.close();
			m_isOpen = false;
		}
	}

	void dumpKeys() {
		System.out
				.println("-----------------------------------------");
		System.out.println("Dump of All Indexes/Keys:");

		int i;
		Enumeration keysEnum;

		System.out.println("\nOLD Keys:");
		i = 1;
		// Each key is printed through StringValue.toString, one numbered block per index.
		for (keysEnum = m_htOldKeys.elements(); keysEnum.hasMoreElements();) {
			System.out.println("   -------------------------------");
			System.out.println("   Index " + i + ":");

			Vector v = (Vector) keysEnum.nextElement();
			for (int j = 0; j < v.size(); j++) {
				StringValue key = (StringValue) v.elementAt(j);
				System.out.println("      " + (j + 1) + ". " + key.toString());
			}
			i++;
		}

		System.out.println("\nNEW Keys:");
		i = 1;
		for (keysEnum = m_htNewKeys.elements(); keysEnum.hasMoreElements();) {
			System.out.println("   -------------------------------");
			System.out.println("   Index " + i + ":");

			Vector v = (Vector) keysEnum.nextElement();
			for (int j = 0; j < v.size(); j++) {
				StringValue key = (StringValue) v.elementAt(j);
				System.out.println("      " + (j + 1) + ". " + key.toString());
			}
			i++;
		}
	}

	/**
	 * Replaces the whole content: eventsBegin empties the buffer and gives the doc writer the
	 * new-key table, so parsing the string fills both; nothing is stored until close.
	 */
	public void writeXmlString(String xmlString) throws IOException {
		FailUtil.assertCondition(m_isOpen, "must be open");
		eventsBegin();
		m_rootView.getDocWriter().writeXMLString(xmlString);
		eventsEnd();
	}

	public String readXmlString() throws IOException {
		FailUtil.assertCondition(m_isOpen, "must be open");
		return m_rootView.getDocWriter().readXMLString(m_dios);
	}

	public DataIOStream getStream() {
		FailUtil.assertCondition(m_isOpen, "must be open");
		return m_dios;
	}

	public void upgradeLock(byte lockType) throws DeadLockRollBackException {
		FailUtil.assertCondition(m_isOpen, "must be open");
		byte currentLockType = m_srec.getCurrentLockType();
		m_srec.upgradeLock(lockType);

		// Old keys are built only on the step up to a write lock, from the content as it stood
		// before any change; a view that already holds lock 3 keeps its table.
		if (lockType == 3
				&& currentLockType < 3) {
			m_rootView.getDocWriter().buildKeys(m_dios, m_htOldKeys);
		}
	}

	/**
	 * With no index views it returns at once, leaving both tables as they are. Otherwise every old
	 * key is marked not needed and every new key needed. A key found in both tables flips, so the
	 * old one is kept and the new one is not inserted again. Example: old {a, b} and new {b, c}
	 * give a deleted, b left alone and c inserted.
	 */
	private void updateIndexes() throws IOException {
		if (m_rootView.getIndexViews().size() == 0)
			return;

		synchronized (getSynchObject()) {
			Enumeration keysEnum;
			Vector v;
			int j;
			int i;
			Key key;

			// Reset flags for the keys.
			//
			for (keysEnum = m_htOldKeys.elements(); keysEnum.hasMoreElements();) {
				v = (Vector) keysEnum.nextElement();
				for (j = 0; j < v.size(); j++) {
					((KeyNeeded) v.elementAt(j)).setNeeded(false);
				}
			}
			for (keysEnum = m_htNewKeys.elements(); keysEnum.hasMoreElements();) {
				v = (Vector) keysEnum.nextElement();
				for (j = 0; j < v.size(); j++) {
					((KeyNeeded) v.elementAt(j)).setNeeded(true);
				}
			}

			// Determine whether there are duplicates between old and new keys,
			// and flag these appropriately.
			//
			Vector vNewKeys;
			Vector vOldKeys;
			Enumeration xpathEnum;

			keysEnum = m_htNewKeys.elements();
			xpathEnum = m_htNewKeys.keys();
			while (keysEnum.hasMoreElements()) {
				// Both enumerations walk the same Hashtable, so each value lines up with its XPath
				// key; this checks that they stay in step.
				FailUtil.internalAssert(xpathEnum.hasMoreElements());
				vNewKeys = (Vector) keysEnum.nextElement();
				Object xpath = xpathEnum.nextElement();
				vOldKeys = (Vector) m_htOldKeys.get(xpath);
				if (vOldKeys != null) {
					for (i = 0; i < vNewKeys.size(); i++) {
						Key oldKey = null;
						key = (Key) vNewKeys.elementAt(i);
						for (j = 0; j < vOldKeys.size(); j++) {
							oldKey = (Key) vOldKeys.elementAt(j);
							if (oldKey.compareTo(key) == 0) {
								// a new key is already in
								// the index
								((KeyNeeded) oldKey).setNeeded(true);
								((KeyNeeded) key).setNeeded(false);
							}
						}
					}
				}
			}

			changeIndexes();

			// After the indexes change, the new keys become the old ones, and the former old table
			// is emptied and reused for the next round.
			Hashtable ht = m_htOldKeys;
			m_htOldKeys = m_htNewKeys;
			m_htNewKeys = ht;
			m_htNewKeys.clear();
		}
	}

	/**
	 * For each index view, takes that index's XPath, deletes the old keys not flagged as needed,
	 * then inserts the new keys flagged as needed.
	 */
	private void changeIndexes() {
		Vector vIndexes = m_rootView.getIndexViews();
		for (int iIndex = 0; iIndex < vIndexes.size(); iIndex++) {
			IndexView iv = (IndexView) vIndexes.elementAt(iIndex);

			// delete all Keys that used to be there but are no longer there
			Vector vOld = (Vector) m_htOldKeys.get(iv.getXPath());
			Vector vNew = (Vector) m_htNewKeys.get(iv.getXPath());

			Key k = null;
			try {
				if (vOld != null) {
					for (int i = 0; i < vOld.size(); i++) {
						k = (Key) vOld.elementAt(i);
						try {
							if (!((KeyNeeded) k).isNeeded())
								iv.deletePair(k, getDocumentId());
						} catch (NotFoundException nfe) {
							// ignore, since we're trying to delete, anyway!
						}
					}
				}
			} catch (DeadLockRollBackException drbe) {
				// This exception should not be thrown.
				//
				FailUtil.internalAssert(false);
			} catch (IOException ioe) {
				// This should not happen.
				//
				FailUtil.assertCondition(false, "IOException");
			}

			// insert all Keys that are not in the index yet
			try {
				if (vNew != null) {
					for (int i = 0; i < vNew.size(); i++) {
						k = (Key) vNew.elementAt(i);
						try {
							if (((KeyNeeded) k).isNeeded())
								iv.insertPair(k, getDocumentId());
						} catch (DuplicateFoundException e) {
							// The pair is already in the index, which is the state the insert
							// would produce.
							; // ignore
						}
					}
				}
			} catch (DeadLockRollBackException drbe) {
				// This exception should not be thrown.
				//
				FailUtil.internalAssert(false);
			} catch (IOException ioe) {
				// This should not happen.
				//
				FailUtil.assertCondition(false, "IOException");
			}
		}
	}

	private void deleteAllKeys() throws IOException {
		m_htNewKeys.clear();
		updateIndexes();
	}

	/**
	 * Fills the new-key table from the current buffer for only the given index views, under the
	 * shared lock.
	 */
	void buildNewKeys(Vector vIndexViews) {
		synchronized (getSynchObject()) {
			m_rootView.getDocWriter().buildNewKeys(vIndexViews, m_dios,
					m_htNewKeys);
		}
	}

	public void emit(BXDocHandler xmlOutput) {
		RootDocWriter rdw = m_rootView.getDocWriter();
		rdw.m_docReader.setDocIdType((byte) 1);

		// Example: database "sales" and root "orders" give the collection name "sales:orders".
		String collectionName = new String(m_rootView.getDatabaseName() + ":"
				+ m_rootView.getName());
		rdw.m_docReader.setCollectionName(collectionName);
		rdw.m_docReader.setDocIdStr(m_documentId.toString());
		// The doc reader is set up before emit, because emit streams the buffer to the handler
		// with these settings.
		rdw.emit(m_dios, xmlOutput);
	}

	public BXDocHandler getInputDocHandler() {
		return m_rootView.getDocWriter().getInputDocHandler();
	}

	/**
	 * Empties the buffer and rewinds it before the doc writer starts filling it and the new-key
	 * table; eventsEnd must follow.
	 */
	public void eventsBegin() {
		m_dios.setSize(0);
		m_dios.seek(0);
		m_rootView.getDocWriter().eventsBegin(m_htNewKeys, m_dios);
	}

	public void eventsEnd() {
		m_rootView.getDocWriter().eventsEnd();
	}

	private StreamRecord m_srec;
	private DocumentId m_documentId;
	/**
	 * In-memory copy of the document bytes; all reads and writes go here, and save copies it to
	 * the record.
	 */
	private DataIOStream m_dios = new DataIOStream();
	private int m_valueOffset;
	private RootView m_rootView;
	/**
	 * XPath to Vector of keys this document currently has in that index.
	 */
	private Hashtable m_htOldKeys = new Hashtable(2);
	/**
	 * XPath to Vector of keys built from the current content, waiting for comparison with the old
	 * table.
	 */
	private Hashtable m_htNewKeys = new Hashtable(2);
	/**
	 * Set to false by close and delete; the public methods check it before doing anything.
	 */
	private boolean m_isOpen = false;
	private boolean m_fReplaceDoc = false;
}
