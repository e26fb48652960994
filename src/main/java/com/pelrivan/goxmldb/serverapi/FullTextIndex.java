/*
 * Wraps an AdvancedIndex stored at the path joined with the name, and keys each document by its
 * DocumentId string, set as the metadata uri. Callers open the index before insert, update, delete
 * or search, and close it afterwards, as DocumentView.delete does with open(false),
 * deleteDocument, close. search stores a result array, and reset followed by nextDocumentId walks
 * it one hit at a time. Failures come back as RuntimeException carrying FTI_ERROR and the cause's
 * message; create throws XDBException instead. Name and path are persisted by save and read back
 * by load.
 */
package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.util.DistInfo;
import com.pelrivan.goxmlsearch.AdvancedIndex;
import com.pelrivan.goxmlsearch.DocumentMetadata;
import com.pelrivan.goxmlsearch.Result;
import com.pelrivan.streamstore.StreamRecord;
import com.pelrivan.sys.util.EndReachedException;

import java.io.IOException;

public class FullTextIndex {
	private RootImpl m_rootImpl;
	private String m_name;
	private String m_path;
	private AdvancedIndex m_advancedIndex;
	/**
	 * When true, every index operation is skipped and m_advancedIndex is never created.
	 */
	private static final boolean DEBUG = false;

	public FullTextIndex(RootImpl rootImpl, String name, String path) {
		m_rootImpl = rootImpl;
		m_name = name;
		m_path = path;
		
		// The engine object is created at once, and any failure here leaves the FullTextIndex
		// unusable, so it is rethrown unchecked.
		if (!DEBUG) {
			try {
				m_advancedIndex = new AdvancedIndex();
			} catch (Exception e) {
				throw new RuntimeException(e.getMessage());
			}
		}
	}

	public void create() throws XDBException {
		if (!DEBUG)
		try {
			AdvancedIndex.create(DistInfo.appendPathPart(m_path, m_name));
		} catch (Exception e) {
			throw new XDBException(XDBException.EC_IO, 
				FTI_ERROR + e.getMessage());
		}
	}

	public void destroy() {
		if (!DEBUG)
		try {
			AdvancedIndex.destroy(DistInfo.appendPathPart(m_path, m_name));
		} catch (Exception e) {
			throw new RuntimeException(FTI_ERROR + e.getMessage());
		}
	}

	public void deleteDocument(DocumentId docId) {
		if (!DEBUG) {
			DocumentMetadata dm = new DocumentMetadata();
			dm.uri(docId.toString());

			try {
				m_advancedIndex.delete(dm);
			} catch (Exception e) {
				throw new RuntimeException(FTI_ERROR + e.getMessage());
			}
		}
	}

	public void update(DocumentId docId, String text) {
		if (!DEBUG) {
			DocumentMetadata dm = new DocumentMetadata();
			dm.uri(docId.toString());

			try {
				m_advancedIndex.update(dm, text);
			} catch (Exception e) {
				throw new RuntimeException(FTI_ERROR + e.getMessage());
			}
		}
	}

	/**
	 * Writes name then path; load reads them in the same order, so the two methods must change
	 * together.
	 */
	void save(StreamRecord srec) throws IOException {
		srec.writeUTF(m_name);
		srec.writeUTF(m_path);
	}

	void load(StreamRecord srec) throws IOException {
		m_name = srec.readUTF();
		m_path = srec.readUTF();
	}

	public String getName() {
		return m_name;
	}

	public void open(boolean rw) {
		if (!DEBUG)
		try {
			String indexPath = DistInfo.appendPathPart(m_path, m_name);
			m_advancedIndex.open(indexPath, 4096, 1000000L, rw);
		} catch (Exception e) {
			throw new RuntimeException(FTI_ERROR + e.getMessage());
		}
	}

	public void close() {
		if (!DEBUG)
		try {
			m_advancedIndex.close();
		} catch (Exception e) {
			throw new RuntimeException(FTI_ERROR + e.getMessage());
		}
	}

	public void insert(DocumentId docId, String text) {
		if (!DEBUG) {
			DocumentMetadata dm = new DocumentMetadata();
			dm.uri(docId.toString());

			try {
				m_advancedIndex.insert(dm, text);
			} catch (Exception e) {
				throw new RuntimeException(FTI_ERROR + e.getMessage());
			}
		}
	}

	/**
	 * Replaces the stored results but leaves the cursor where it was; call reset to start from the
	 * first hit.
	 */
	public void search(String query) {
		if (!DEBUG)
		try {
			m_aResult = m_advancedIndex.search(query);
		} catch (Exception e) {
			throw new RuntimeException(FTI_ERROR + e.getMessage());
		}
	}

	public void reset() throws EndReachedException {
		m_resultPos = 0;
	}

	/**
	 * Returns hits in result order and turns each stored uri back into a DocumentId. Example: with
	 * 3 hits after reset, three calls return them and the fourth throws EndReachedException.
	 */
	public DocumentId nextDocumentId() throws EndReachedException {
		if (m_resultPos >= m_aResult.length)
			throw new EndReachedException();

		Result r = m_aResult[m_resultPos];
		m_resultPos++;
		return DocumentId.fromString(r.uri());
	}

	private static String FTI_ERROR = "FullTextIndex Error: ";

	private int m_resultPos = 0;

	private Result[] m_aResult;
}
