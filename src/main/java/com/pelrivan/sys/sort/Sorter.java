package com.pelrivan.sys.sort;

import com.pelrivan.sys.util.Closeable;
import com.pelrivan.sys.util.Comparator;
import com.pelrivan.sys.util.DataIOStream;
import com.pelrivan.sys.util.DataStreamable;
import com.pelrivan.sys.util.EndReachedException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.NotFoundException;
import com.pelrivan.sys.util.SortObjectContext;
import com.pelrivan.sys.util.SortObjectFactory;
import com.pelrivan.sys.util.SortUtil;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
  * The <TT>Sorter</TT> sorts DataStreamable objects in an external file-based sort.
  *
  */
public class Sorter implements Closeable {

	/**
	  * Creates a new <TT>Sorter</TT> whose buffer size is derived from the
	  * saved size of the first added object.<BR>
	  *
	  * @see #Sorter(SortObjectFactory, SortObjectContext, int, Comparator)	 Sorter Constructor
	  */

		public Sorter(SortObjectFactory sortObjectFactory, SortObjectContext sortObjectContext, Comparator comparator) {
			this(sortObjectFactory, sortObjectContext, DEFAULT_MAXOBJECTS, comparator);
			// This must follow this(...), which sets the flag to true. With the flag false, the
			// first add() sizes the buffer from the object's saved size.
			m_bMaxBufferObjectsGiven = false;
		}


	 /**
	  * Creates a new <TT>Sorter</TT> with a buffer of <TT>maxBufferObjects</TT> objects.
	  * <P>The <TT>Sorter</TT> will arise in the state ACCEPT.
	  * <P><<Warning: Keep this number as low as you can because you never know
	  * how many Sorters you may create nor at what relative time they will grow.>>
	  * Increase this to an amount that you need to keep in RAM to make a sort
	  * faster.
	  *
	  * @param sortObjectFactory the factory to use for creating objects of the correct type
	  * @param sortObjectContext object needed to create objects being sorted
	  * @param maxBufferObjects the maximum number of objects to hold in RAM at a time, must be > 0
	  * @param comparator the comparator to use when sorting
	  */
		public Sorter(SortObjectFactory sortObjectFactory, SortObjectContext sortObjectContext, int maxBufferObjects, Comparator comparator) {
			FailUtil.assertCondition(maxBufferObjects >= 1, "Wrong maxBufferObjects = " + maxBufferObjects);

			m_sortObjectFactory = sortObjectFactory;
			m_sortObjectContext = sortObjectContext;
			m_maxBufferObjects = maxBufferObjects;
			m_comparator = comparator;
			m_bMaxBufferObjectsGiven = true;
		}

	/**
	  * Adds <TT>data</TT> to RAM to the buffer.
	  * <P>When the buffer is full it is saved into a file and cleared.
	  *
	  *
	  * @param dataObject a <TT>DataStreamable</TT> to add to the buffer
	  */
	public void add(DataStreamable dataObject) {
		FailUtil.assertCondition(m_state == ACCEPT, "Wrong state for calling sort(): " + stateName(m_state) + " instead of expected ACCEPT");
		if (!m_bMaxBufferObjectsGiven && m_bFirstAdd)
			m_maxBufferObjects = getMaxBufferObjects(dataObject);
		m_vBuffer.addElement(dataObject);
		// A full buffer is sorted and written out as a new chunk. Memory therefore holds at most
		// m_maxBufferObjects objects.
		if (m_vBuffer.size() >= m_maxBufferObjects)
			save(m_vChunks, m_vBuffer);
		m_bFirstAdd = false;
	}	//add

	/**
	  * Creates a persistent sorted list in order to be able to perform next operations after this.
	  * this is done regardless if any add operations were performed
	  *
	  */
	public void sort() {
		FailUtil.assertCondition(m_state == ACCEPT, "Wrong state for calling sort(): " + stateName(m_state) + " instead of expected ACCEPT");
		// Any partial buffer becomes the last chunk. With no adds there are no chunks, and the
		// first next() throws EndReachedException.
		if (m_vBuffer.size() >= 1) {
			save(m_vChunks, m_vBuffer);
		}
		m_state = GIVE;
	}

	/**
	  * Returns the next the next <TT>DataStreamable</TT> in the sort order.
	  *
	  * @return the next <TT>DataStreamable</TT> in the sort order
	  * @exception EndReachedException Raised when no more data is found.
	  */
	public DataStreamable next() throws EndReachedException {
		FailUtil.assertCondition(m_state == GIVE, "Wrong state for calling next(): " + stateName(m_state) + " instead of expected GIVE");
		if (m_vChunks.size() == 0) {
			m_state = END_REACHED;
			throw new EndReachedException("End of sorted list. It is recommended to close() on this Sorter or call reset() to return to the first datum.");
		}
		// This is a k-way merge: each chunk is in order, and a linear scan picks the smallest
		// current object. Only a strictly greater value replaces the candidate, so ties go to the
		// earlier chunk.
		FileChunk minChunk = (FileChunk) m_vChunks.elementAt(0);
		DataStreamable smallest = minChunk.current();
		for (int count = 0; count < m_vChunks.size(); count++) {
			FileChunk chunk = (FileChunk) m_vChunks.elementAt(count);
			DataStreamable comparee = chunk.current();
			if (m_comparator.compare(smallest, comparee) > 0) {
				minChunk = chunk;
				smallest = comparee;
			}	// if
		}	//for
		// The chunk advances only after its object is chosen. An exhausted chunk moves to
		// m_vUsedChunks so close() and reset() can still reach it.
		try {
			minChunk.next();
		} catch (Exception e) {
			if (e instanceof EndReachedException) {
				m_vUsedChunks.add(minChunk);
				m_vChunks.removeElement(minChunk);
			} else {
				FailUtil.assertFailure("next() fails to do next() on minChunk = " + minChunk);
			}
		}	// catch EndReachedException
		// The object returned is the one read before the advance, not the chunk's new current
		// object.
		return smallest;
	}	//next


	/**
	  * Closes all the chunks when being used.
	  *
	  */
	public void close() throws IOException {
		FailUtil.assertCondition(m_state != CLOSED, "You can not close Sorter twice.");
		// Both active and exhausted chunks are closed, and each deletes its file. The in-memory
		// buffer is left as is.
		for (int count = 0; count < m_vChunks.size(); count++) {
			FileChunk chunk = (FileChunk) m_vChunks.elementAt(count);
			chunk.close();
		}
		for (int count = 0; count < m_vUsedChunks.size(); count++) {
			FileChunk chunk = (FileChunk) m_vUsedChunks.elementAt(count);
			chunk.close();
		}
		m_state = CLOSED;
	}


	/**
	  * Returns the sorter to the beginning of its sorted lists.
	  *
	  */
	public void reset() {
		FailUtil.assertCondition(m_state != CLOSED, "Cannot reset a CLOSED sorter");

		// Exhausted chunks rejoin the merge, and every chunk rewinds to its first object.
		for (int count = 0; count < m_vUsedChunks.size(); count++) {
			m_vChunks.add(m_vUsedChunks.elementAt(count));
		}
		m_vUsedChunks.removeAllElements();

		for (int count = 0; count < m_vChunks.size(); count++) {
			FileChunk chunk = (FileChunk) m_vChunks.elementAt(count);
			chunk.reset();
		}
		// A sorter that was never sorted stays in ACCEPT.
		if (m_state != ACCEPT) {
			m_state = GIVE;
		}
	}



	/**
	  * Clears this sorter completely.  Good to call before deleting reference, to be sure
	  * all FileChunks are removed.
	  *
	  */
	public void clear() {
		// A failure in close() is only printed, so the lists below are still emptied and the
		// sorter can accept objects again.
		try {
			close();
		} catch (Exception e) {
			System.out.println("Error closing fileChunks while clearing Sorter");
		}
		m_vChunks.removeAllElements();
		m_vUsedChunks.removeAllElements();
		m_vBuffer.removeAllElements();
		m_bFirstAdd = true;
		m_state = ACCEPT;
	}


	public String toString() {
		return "[" + super.toString() + ": [" + super.toString() + "[stateName (m_state) = " + stateName(m_state) + "], " + "[m_sortObjectFactory.getClass().getName() = " + m_sortObjectFactory.getClass().getName() + "], " + "[m_sortObjectContext.getClass().getName() = " + (m_sortObjectContext == null ? "null" : m_sortObjectContext.getClass().getName()) + "], " + "[m_comparator.getClass().getName() = " + m_comparator.getClass().getName() + "], " + "[m_maxBufferObjects = " + m_maxBufferObjects + "], " + "[m_vBuffer.size() = " + m_vBuffer.size() + "], " + "[m_vChunks.size() = " + m_vChunks.size() + "], " + "[m_vUsedChunks.size() = " + m_vUsedChunks.size() + "], " + "]]";
	}

	private static int getMaxBufferObjects(DataStreamable dataObject) {
		DataIOStream dios = new DataIOStream();
		try {
			dataObject.dataSave(dios);
		} catch (IOException e) {
			FailUtil.assertCondition(false, "unexpected exception");
		}
		// Chunk size targets PREFERRED_FILE_SIZE bytes. A 50-byte object gives 2000 / 50 = 40
		// objects per chunk. A 3000-byte object gives 0, which is raised to 1.
		int maxBufferObjects = PREFERRED_FILE_SIZE / dios.size();
		return maxBufferObjects < 1 ? 1 : maxBufferObjects;
	}


	/**
	  * Saves the buffer to disk<BR>
	  * and clears it.
	  * @param vChunks a <TT>Vector</TT> of <TT>FileChunks</TT> to
	  *        contain the vector of data.
	  * @param vData a vector of objects to save to disk.
	  */
	private void save(Vector vChunks, Vector vData) {
		// Each chunk must be written in comparator order, because next() merges chunks on that
		// assumption.
		SortUtil.quickSort(vData, m_comparator);

		// Ids count upward from 0, giving files chunk0, chunk1 and so on in the data directory.
		int id = vChunks.size();
		FileChunk chunk = null;
		try {
			chunk = new FileChunk(m_sortObjectFactory, m_sortObjectContext, id, vData);
		} catch (Exception e) {
			FailUtil.assertCondition(false, "" + e);
		}
		vChunks.addElement(chunk);
		// The buffer Vector itself is passed in, so clearing it empties m_vBuffer for the next
		// objects.
		vData.removeAllElements();
	}//save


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


	public static File getDataDirectory() {
		return cm_dataDirectory;
	}

	/**
	 * Sets the directory location of Sorter data files.
	 */
	public static void setDataDirectory(File dataDirectory) throws NotFoundException {
		// null is allowed and selects the default directory. A non-null directory must already
		// exist.
		if ((dataDirectory != null) && (!dataDirectory.exists()))
			throw new NotFoundException(dataDirectory + " does not exist. You can not set it then.");
		cm_dataDirectory = dataDirectory;
	}


	/**
	 * This is static, so all sorters share it.
	 */
	private static File cm_dataDirectory = null;

	/** the state of a <tt>Sorter</tt> representing that it is
	  * still awaiting objects being added.
	  */
	static final int ACCEPT = 1;

	/** the state of a <tt>Sorter</tt> representing that it is
	  * current with its data and that it is about to GIVE
	  * its data a sorted order and can GIVE its objects
	  * with the next() method.
	  */
	static final int GIVE = 2;

	/** the state of a <tt>Sorter</tt> representing that it is
	  * has been traverse to its end and will not give any more
	  * data.
	  */
	static final int END_REACHED = 3;

	/** the state of a <tt>Sorter</tt> representing that it is
	  * is closed and will take up no more resources.
	  */
	static final int CLOSED = 4;

	private int m_state = ACCEPT;
	private SortObjectFactory m_sortObjectFactory = null;
	private SortObjectContext m_sortObjectContext = null;
	private int m_maxBufferObjects = 0;
	private Comparator m_comparator = null;
	private Vector <Object>m_vBuffer = new Vector<Object>();
	private Vector <Object>m_vChunks = new Vector<Object>();
	private Vector <Object>m_vUsedChunks = new Vector<Object>();
	private boolean m_bMaxBufferObjectsGiven = false;
	private boolean m_bFirstAdd = true;

	static final int PREFERRED_FILE_SIZE = 2000;
	static final int DEFAULT_MAXOBJECTS = 10000;
}

// End of Sorter.java
