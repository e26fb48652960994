/*
 * Presents a FullTextIndex through the FTIndex interface for one root view. Inserting and closing
 * pass straight to the wrapped index, and deletion is handed to the root view.
 */
package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.sys.util.AccessDeniedException;
import com.pelrivan.sys.util.DuplicateFoundException;
import com.pelrivan.sys.util.Key;
import com.pelrivan.sys.util.MaxReachedException;

import java.io.IOException;

public class FullTextIndexView implements FTIndex {

	FullTextIndexView(RootView rootView, FullTextIndex fti) {
		m_rootView = rootView;
		m_fti = fti;
	}

	void initNew() throws DuplicateFoundException, IOException,
			MaxReachedException {

		DatabaseView dv = (DatabaseView) m_rootView.getDatabase();
	}

	public String getName() {
		return m_fti.getName();
	}

	/**
	 * Refuses with AccessDeniedException unless the database is in exclusive read-write mode;
	 * otherwise the root view removes this view and its index.
	 */
	public void delete() throws AccessDeniedException, IOException {
		DatabaseView db = (DatabaseView) m_rootView.getDatabase();
		if (!db.isDatabaseInRWEXMode())
			throw new AccessDeniedException("Indexes may only be deleted "
					+ "in exclusive read-write mode.");

		m_rootView.deleteFullTextIndex(this, m_fti);
	}

	/**
	 * Adds the text as a new full-text entry for the document, by calling insert on the wrapped
	 * index.
	 */
	public void buildNewKeys(DocumentId id, String text) throws XDBException {
		m_fti.insert(id, text);
	}

	public Root getRoot() {
		return m_rootView;
	}

	void close() throws IOException {
		m_fti.close();
	}

	void update(Key kOld, Key kNew, DocumentId docOldId) {
	}

	public FullTextIndex getFullTextIndex() {
		return m_fti;
	}

	public FTIndex getFTIndex() {
		return this;
	}

	private RootView m_rootView;

	private FullTextIndex m_fti;
}
