package com.pelrivan.sys.sort;

import com.pelrivan.sys.util.Closeable;
import com.pelrivan.sys.util.DataStreamable;
import com.pelrivan.sys.util.EndReachedException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.SortObjectContext;
import com.pelrivan.sys.util.SortObjectFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A chunk of sorted data saved to disk in the binary format of the data.
 *
 * <P>The state of a <TT>FileChunk</TT> may be either ACCEPT, GIVE,
 * END_REACHED or CLOSED, and correspondingly a <TT>FileChunk</TT> exhibits its behavior.
 *
 *
 * @see Sorter
 * @see DataStreamable
 * @see EndReachedException
 */
class FileChunk implements Closeable {

	 /**
	   * Creates a chunk of data by saving it to a temporary file.
	   * <P>The <TT>FileChunk</TT> will arise in the state GIVE.
	   *
	   */
	FileChunk(SortObjectFactory sortObjectFactory, SortObjectContext sortObjectContext,  int id, Vector vData) throws Exception {
		// An empty chunk would reach end of file while priming below, so it is refused up front.
		FailUtil.assertCondition(vData.size() > 0, "Construction of empty chunks is forbidden.");

		m_id = id;
		m_sortObjectFactory = sortObjectFactory;
		m_sortObjectContext = sortObjectContext;
		// The file is fully written and closed before it is reopened for reading.
		save(vData);
		m_in = new DataInputStream(new BufferedInputStream(new FileInputStream(getFile()), BUFFER_SIZE));
		// This primes current() with the first object and moves the state to GIVE. After
		// construction, a chunk is never seen in ACCEPT.
		simpleNext();
	}

	/**
	  * Closes the chunk.
	  *
	  */
	public void close() throws IOException {
		FailUtil.assertCondition(m_state != CLOSED, "You can not close a FileChunk twice.");
		// The stream is closed before the file is deleted, because some platforms cannot delete a
		// file that is still open.
		m_in.close();
		getFile().delete();
		m_state = CLOSED;
	}

	/**
	  * Advances the file to the next <TT>DataStreamable</TT><BR>
	  *
	  * This will either move into the next state GIVE, END_REACHED
	  * @return <TT>DataStreamable</TT> that is after the current in terms
	  *         of the comparator passed into the constructor
	  * @exception EndReachedException Raised when no more data is found.
	  * @exception ClassNotFoundException Can not create a new object to return
	  * @exception InstantiationException Can not create a new object to return
	  * @exception IllegalAccessException Can not create a new object to return
	  * @exception IOException I/O error happened
	  *
	  *
	  */
	DataStreamable next() throws EndReachedException, ClassNotFoundException, InstantiationException, IllegalAccessException, IOException {
		// The object returned is the new current one, not the one current() gave before this call.
		// At end of file the state becomes END_REACHED.
		FailUtil.assertCondition(m_state == GIVE, "Wrong state for calling next(): " + stateName(m_state) + " instead of expected GIVE");

		return simpleNext();
	}

	/**
	  * Will return the object last returned via next.<BR>
	  *
	  * This will not move into any state.
	  * @return <TT>DataStreamable</TT> that has been found by the last next call.
	  *
	  */
	DataStreamable current() {
		FailUtil.assertCondition(m_state == GIVE, "Wrong state for calling current(): " + stateName(m_state) + " instead of expected GIVE");

		return m_current;
	}

	/**
	  * Resets the <TT>FileChunk</TT> to the state GIVE.  Basically this moves
	  * the file to its first object <I>after</I> closing and reopening the file.
	  *
	  *
	  */
	void reset() {
		// Exceptions are only printed, not thrown, so reset() declares none.
		m_current = null;
		m_state = GIVE;
		try {
			m_in.close();
		} catch (IOException e) {
			System.out.println("Exception closing file in reset");
		}
		m_in = null;
		try {
			m_in = new DataInputStream(new BufferedInputStream(new FileInputStream(getFile()), BUFFER_SIZE));
		} catch (Exception e) {
			System.out.println("Exception when trying to reset m_in");
		}
		try {
			simpleNext();
		} catch (Exception e) {
			System.out.println("Exception trying to prime after a reset");
		}
	}

	/**
	  * Returns the number of objects that were saved.
	  *
	  * @return number of saved objects
	  */
	int savedObjectCount() {
		return m_savedObjectCount;
	}

	/**
	  * Returns the number of objects that were loaded when reading
	  *
	  * @return number of loaded objects
	  */
	int loadedObjectCount() {
		// This count is never cleared, so after reset() it keeps growing. Priming counts as one
		// load.
		return m_loadedObjectCount;
	}

	/**
	  * Returns a unique name for datastash to refer to.
	  *
	  * @return name for the datastash chunk
	  */
	String getName() {
		return "Chunk" + m_id;
	}


	private File getFile() {
		// The path is rebuilt on every call from the current data directory. Chunks with the same
		// id in one directory share a file.
		return new File(getDataDirectory(), FILE_NAME_PREFIX + m_id);
	}


	/**
	  * Will write the vector to disk<BR>
	  *
	  * Note: This should be the only place where we write any data
	  * to disk.
	  *
	  * @param vData vector containing objects to be saved
	  */
	private void save(Vector vData) throws Exception {
		// Only the default directory is created here. A directory given to Sorter must already
		// exist, as setDataDirectory checks.
		if (Sorter.getDataDirectory() == null)
			createDefaultDirectory();
		DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(getFile()), BUFFER_SIZE));

		try {
			for (int count = 0; count < vData.size(); count++) {
				((DataStreamable) vData.elementAt(count)).dataSave(dos);
			}
		} finally {
			dos.close();
		}
		// Set only after the stream closes, so it counts objects fully written.
		m_savedObjectCount = vData.size();
	}


	/** the state of a <tt>FileChunk</tt> representing that it is
	  * still awaiting objects being added.
	  */
	static final int ACCEPT = 1;

	/** the state of a <tt>FileChunk</tt> representing that it is
	  * current with its data and that it is about to GIVE
	  * its data a sorted order and can GIVE its objects
	  * with the next() method.
	  */
	static final int GIVE = 2;

	/** the state of a <tt>FileChunk</tt> representing that it is
	  * has been traverse to its end and will not give any more
	  * data.
	  */
	static final int END_REACHED = 3;

	/** the state of a <tt>FileChunk</tt> representing that it is
	  * is closed and will take up no more resources.
	  */
	static final int CLOSED = 4;


	static String stateName(int state) {
		String name = null;
		switch(state) {
			case ACCEPT:
				name = "ACCEPT";
				break;
			case GIVE:
				name = "GIVE";
				break;
			case END_REACHED:
				name = "END_REACHED";
				break;
			case CLOSED:
				name = "CLOSED";
				break;
			default:
				FailUtil.assertFailure("Unrecognized state = " + state);
		}
		return name;
	}


	/**
	  * Will attempt to traverse the file to the next DataStreamable
	  * object.  If the DataStreamable object cannot be traversed to, then this
	  * will throw an EndReachedException.
	  * @exception ClassNotFoundException Can not create a new object to return
	  * @exception InstantiationException Can not create a new object to return
	  * @exception IllegalAccessException Can not create a new object to return
	  * @exception IOException I/O error happened
	  * @return <TT>DataStreamable</TT> object in file
	  */
	DataStreamable simpleNext() throws EndReachedException, ClassNotFoundException, InstantiationException, IllegalAccessException, IOException {
		// The object comes from the factory on each call, so m_current is replaced rather than
		// reloaded in place.
		DataStreamable dataObject = m_sortObjectFactory.createSortObject(m_sortObjectContext);

		try {
			dataObject.dataLoad(m_in);
		} catch (EOFException eofe) {
			m_state = END_REACHED;
			throw new EndReachedException("The end of " + getName() + " has been reached.");
		}
		m_loadedObjectCount++;
		m_state = GIVE;
		m_current = dataObject;
		return m_current;
	}


	public String toString() {
		return "[" + super.toString() + ": [" + "[stateName (m_state) = " + stateName(m_state) + "], " + "[m_sortObjectFactory.getClass().getName() = " + m_sortObjectFactory.getClass().getName() + "], " + "[m_sortObjectContext.getClass().getName() = " + (m_sortObjectContext == null ? "null" : m_sortObjectContext.getClass().getName()) + "], " + "[m_id = " + m_id + "], " + "[m_current = " + m_current + "], " + "[getFile().getAbsolutePath() = " + getFile().getAbsolutePath() + "], " + "]]";
	}

	private static void createDefaultDirectory() {
		// mkdir does not create parents, so the parent is made first. Both results are ignored,
		// and mkdir on an existing directory does nothing.
		TEMP_DIRECTORY.mkdir();
		DEFAULT_SORTER_DIRECTORY.mkdir();
	}

	private static File getDataDirectory() {
		File file = Sorter.getDataDirectory();
		if (file == null) {
			// Without a configured directory, the default one is used and created if it is
			// missing.
			if (!DEFAULT_SORTER_DIRECTORY.exists())
				createDefaultDirectory();
			return DEFAULT_SORTER_DIRECTORY;
		} else {
			return file;
		}
	}


	//private data
	private SortObjectFactory m_sortObjectFactory = null;
	private SortObjectContext m_sortObjectContext = null;
	int m_id = 0;
	private DataInputStream m_in = null;
	private int m_loadedObjectCount = 0;
	private int m_savedObjectCount = 0;
	private DataStreamable m_current = null;
	private int m_state = ACCEPT;
	private static final String FILE_NAME_PREFIX = "chunk";
	private static final File TEMP_DIRECTORY = new File("/temp");
	private static final File DEFAULT_SORTER_DIRECTORY = new File(TEMP_DIRECTORY, "sorter");
	/**
	 * Used for both the write buffer and the read buffer.
	 */
	private static final int BUFFER_SIZE = 4000;
}	//FileChunk

// End of FileChunk.java
