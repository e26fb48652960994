package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.streamstore.BTreeCursor;
import com.pelrivan.sys.util.AObjectDeletedException;
import com.pelrivan.sys.util.DeadLockRollBackException;
import com.pelrivan.sys.util.DeletedException;
import com.pelrivan.sys.util.EmptyException;
import com.pelrivan.sys.util.EndReachedException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.IdDeletedException;
import com.pelrivan.sys.util.Key;
import com.pelrivan.sys.util.KeyDeletedException;
import com.pelrivan.sys.util.KeyNotFoundException;
import com.pelrivan.sys.xml.xdm.StringValue;

import java.io.IOException;
import java.util.Vector;

  /**
    * This class is an iterator for records within an Index object.
    * <p>
    * @see Index
    **/
class IndexCursorView implements IndexCursor 
{

  /**
    * Creates a new cursor on the given index.
    * @param indexView the Index object to enumerate.
    * @exception java.io.IOException something not working in the filesystem.
    **/
  IndexCursorView(IndexView indexView) throws IOException
  {
      // The index must already have been initialised through initNew or initOpen, because getBTree
      // returns the tree those methods set. This cursor owns the BTreeCursor created here, and
      // close releases it.
      m_indexView = indexView;

      // create a cursor on the BTree
      m_btreeCursor = m_indexView.getBTree().createCursor();
  }

  private IndexView m_indexView;
  private BTreeCursor m_btreeCursor;



  /**
    * Positions cursor at first key defined within Index of partition.<br>
    * <b>Example:</b>The <i>first key</i>
    * would be "apple" given the following contents of an Index:<br>
    *  <ul><li> "apple" (roots: a,b,c)
    *      <li> "banana" (roots: t,u,v).
    *  </ul>
    * <p>
    * @exception com.pelrivan.sys.util.EndReachedException 
    *     end of cursor reached (Index has no keys defined)
    * @exception java.io.IOException something not working in the filesystem.
    **/
  public void firstKey() throws
    EndReachedException,
    IOException
  {
    // A prefix range stores the prefix as an inclusive start key, so both kinds of lower bound are
    // found the same way. For example, prefix "ap" lands on the first key at or after "ap", such
    // as "apple".
    if ((m_rangeInfo & RANGE_START_ON)>0 | 
        (m_rangeInfo & RANGE_PREFIX_ON)>0) {
      try {
        // The lower bound is searched forward, and is inclusive or exclusive as setRange asked. If
        // the key found lies outside the range, positionUsingKey rejects it.
        positionUsingKey(getCompareOp(m_bIncludeStartKey, true),
                         m_startKey);
      } catch(KeyNotFoundException knfe) {
        // No key at or after the start lies inside the range, so for the caller the range is
        // empty.
        throw new EndReachedException();	    
      }

      // mark start position as set in order to
      // prevent inRange from firstKey as then
      // the positioning mechanism is called a second time
      // which would directly lead to a nextkey operation.
      m_bIsRangeStartPosSet = true;

    } else {

      try {
        // With no lower bound the range starts at the lowest key in the tree. An empty tree is
        // reported as EndReachedException, just like an empty range.
        m_btreeCursor.positionToLowestKey();
        if (((m_rangeInfo & RANGE_END_ON)>0) && !inRange(getCurrentKey((byte) 1))) {
          throw new EndReachedException();
        }
      } catch(KeyDeletedException kde) {
        // The lowest key is deleted, so step forward to the first live key in the range.
        nextKey();
      } catch(EmptyException ebe) {
        throw new EndReachedException();	    
      }
    }    
  }

  // for more comprehension, this should be somehow stored
  // in a new key implementation
  private short getCompareOp(boolean bIncluded, boolean bForward) {
    // Maps a bound to the comparison code passed to positionUsingKey. The start bound uses (its
    // include flag, true), which searches forward from it. The end bound uses (its include flag,
    // false), which searches backward from it.
    if (bIncluded) {
      if (bForward) {
        return 4;
      } else {
        return 2;
      }
    } else {
      if (bForward) {
        return 5;
      } else {
        return 1;
      }
    }
  }

  /**
    * Positions cursor at last key defined within Index of partition.<br>
    * <b>Example:</b>The <i>last key</i>
    * would be "banana" given the following contents of an Index:<br>
    *  <ul><li> "apple" (roots: a,b,c)
    *      <li> "banana" (roots: t,u,v).
    *  </ul>
    * <p>
    * @exception com.pelrivan.sys.util.EndReachedException 
    *     end of cursor reached (Index has no keys defined)
    * @throws java.io.IOException something not working in the filesystem.
    **/
  public void lastKey() throws
    EndReachedException,
    IOException
  {
    // Only an end bound or a prefix limits the high end. A start-only range, or no range, can go
    // straight to the highest key.
    boolean bUnlocatable = (((m_rangeInfo & RANGE_END_ON)>0) | 
                            ((m_rangeInfo & RANGE_PREFIX_ON)>0));
    boolean bInRange = !bUnlocatable;

    if (bUnlocatable) {
      while(!bInRange) {
        try {
          // A prefix check wins over start and end bounds here, just as it does in inRange.
          if ((m_rangeInfo & RANGE_PREFIX_ON)>0) {

            // try to locate highest key in btree
            m_btreeCursor.positionToHighestKey();

            // check, whether we are within the range. If we are at the highest
            // key in the btree, and not in the range, the prefix chosen did 
            // not occur in any keys
            Key currKey = getCurrentKey((byte) 1);
            // Walks back from the highest key until a key carries the prefix. If no earlier key
            // exists, the EmptyException thrown here reaches the catch below and becomes
            // EndReachedException.
            while(!inRange(currKey)) {

              // and try to move to the previous key                
              try {
                m_btreeCursor.previousKey();
                currKey = getCurrentKey((byte) 1);
              } catch(KeyDeletedException kde) {
                // a deleted key is stepped over on the next pass
              } catch(EndReachedException ere) {
                // no keys before it, so just say "empty"
                throw new EmptyException();
              }
            }

            // we have been successfull in finding a key within the range,
            // so we may continue
            bInRange = true;
          } else {

            // The end bound is searched backward, so the cursor lands on the greatest key that
            // does not pass it. A landing outside the range comes back as KeyNotFoundException.
            positionUsingKey(getCompareOp(m_bIncludeEndKey, false),
                             m_endKey);
            bInRange = true;
          }
        } catch(KeyNotFoundException knfe) {
          // No key satisfies the end bound inside the range.
          throw new EndReachedException();
        } catch(EmptyException ebe) {
          // Either the tree is empty or no key in it carries the prefix.
          throw new EndReachedException();	    
        } catch(KeyDeletedException kde) {
          // if we encounter a deleted key, prepare to re-try it again
          bInRange=false;  
        }        
      }
    } else {
      // no constraints, just give back the greatest value found
      try {
        // With no upper limit the range ends at the highest key in the tree.
        m_btreeCursor.positionToHighestKey();
      } catch(EmptyException ebe) {
          throw new EndReachedException();	    
      }
    }

    // we managed to locate a position that we need to remember
    m_bIsRangeStartPosSet = true;
  }


  // TRUE if a new RangeStartPos needs to be found
  private boolean bNeedStartPos() {
    // This is true only while a start or prefix bound is set and the cursor has not yet been
    // placed at it. In that case the first forward step positions the cursor instead of moving it,
    // so the first key in the range is not skipped.
    if (!m_bIsRangeStartPosSet &&
      ((((m_rangeInfo & RANGE_START_ON)>0) | 
        ((m_rangeInfo & RANGE_PREFIX_ON)>0)))) {
      return true;
    }
    return false;
  }

  /**
    * Positions cursor at next key defined within Index of partition.<br>
    * In case of duplicate keys in an index, this means that
    * the next key which is greater than the key of the current one is searched
    * for.<br>
    * To position cursor within the duplicate keys, use
    * <code>nextDocumentId</code> or <code>previousDocumentId</code>.
    * <p>
    * @exception com.pelrivan.sys.util.EndReachedException 
    *     end of cursor reached (Index has no keys defined)
    * @exception java.io.IOException something not working in the filesystem.
    * @see #nextDocumentId
    * @see #previousDocumentId
    **/
  public void nextKey() throws
    EndReachedException,
    IOException
  {
    // check whether we still need to position the cursor
    // within the set range.

    if (!bNeedStartPos()) {
      // try to locate clearly to a key
      // ensure that the next key being used is not
      // a deleted one.
      boolean bKeyIsLocatable = false;
      // Deleted keys are stepped over by retrying until a live key is reached.
      while (!bKeyIsLocatable) {
        try {
          m_btreeCursor.nextKey();
          bKeyIsLocatable = true;

          // after locating this page, check whether this is still inside of
          // our range.
          if (!inRange(getCurrentKey((byte) 1))) {
            // The first key past the end of the range ends the iteration. This exception leaves
            // the loop, because the flag is already set.
            throw new EndReachedException();
          }
        } catch(KeyDeletedException kde) {
          bKeyIsLocatable=false;
        }
      }
    } else {
      // This is the first forward move after a range was set, so the cursor lands on the first key
      // in the range rather than one past it.
      setRangeStartPos();
    }
  }


  /**
    * Positions cursor at previous key defined within Index of partition.<br>
    * In case of duplicate keys in an index, this means that
    * the previous key which is less than the key of the current one is searched
    * for.<br>
    * To position cursor within the duplicate keys, use
    * <code>nextDocumentId</code> or <code>previousDocumentId</code>.
    * <p>
    * @see #nextDocumentId
    * @see #previousDocumentId
    * @exception com.pelrivan.sys.util.EndReachedException
    *     end of cursor reached (Index has no keys defined)
    * @exception java.io.IOException something not working in the filesystem.
    **/

  public void previousKey() throws
    EndReachedException,
    IOException
  {
    // While a start or prefix bound is set and the cursor has not yet been placed in the range,
    // moving back reports the end without moving the cursor.
    if ((m_rangeInfo!=0) && bNeedStartPos()) {
      throw new EndReachedException();
    }

    boolean bKeyIsLocatable = false;
    while(!bKeyIsLocatable) {
      try {
        // A deleted key here throws KeyDeletedException, and the loop steps back again.
        m_btreeCursor.previousKey();

        // after locating this page, check whether this is still inside of
        // our range.
        if (!inRange(getCurrentKey((byte) 1))) {
          // A key before the start of the range ends backward iteration.
          throw new EndReachedException();
        }
        bKeyIsLocatable = true;
      } catch(KeyDeletedException kde) {
        bKeyIsLocatable=false;
      }
    }
  }


  /**
    * Releases any cursor related resources.
    **/
  public void close() {
    // The cursor must not be used after this call.
    m_btreeCursor.close();
  }


  /**
    * Returns current record.
    * <p>
    * @return document id <code>DocumentId</code> to which current key is mapped to.
    * @param lockMode Read lock mode - one of 
    * <code>RecordCursor.ACCESS_NOLOCK</code>,<br>
    * <code>RecordCursor.ACCESS_READCOMMITTED</code>.
    * @exception com.pelrivan.sys.util.KeyDeletedException key has been deleted.
    * @exception java.io.IOException something not working in the filesystem.
    * @exception IdDeletedException Document id has been deleted.
    **/
  public DocumentId getCurrentDocumentId(byte lockMode) throws
    KeyDeletedException,
    IOException,
    IdDeletedException {
    
    try {
      // The tree stores DocumentId values, as registered by initNew, so this cast matches what the
      // tree holds.
      return(DocumentId)m_btreeCursor.getCurrentAObject(lockMode);
    } catch(AObjectDeletedException re) {
      // Converted so that callers see the same exception that getCurrentDocumentId declares.
      throw new IdDeletedException("DocumentId deleted.");
    }
  }

  /**                 
   * Returns current document that the cursor point to
   * @param lockMode Read lock mode - one of 
   * <code>RootCursor.ACCESS_NOLOCK</code>,<br>
   * <code>RootCursor.ACCESS_READCOMMITTED</code>.
   * @return the current document
   * @exception java.io.IOException something not working in the filesystem.
   * @exception DeletedException The current searched document has been deleted.
   */ 

  public Document getCurrentDocument(byte lockMode)
    throws IOException, DeletedException
  {
    // to fetch the current document, 
    // we must ask root first for a suiting DocumentId.
    // with this, Root can fetch a proper document for us.
    DocumentId did = getCurrentDocumentId(lockMode);
    // The root of an IndexView is always the RootView it was built with, so this cast holds.
    return ((RootView)m_indexView.getRoot()).getDocument(did, lockMode, false);
  }
  

  /**
    * Returns current key.
    * <p>
    * @return value of current key
    * @param lockMode Read lock mode - one of 
    * <code>RecordCursor.ACCESS_NOLOCK</code>,<br>
    * <code>RecordCursor.ACCESS_READCOMMITTED</code>,<br>
    * <code>RecordCursor.ACCESS_NOLOCK_RUCU</code>.
    * @exception com.pelrivan.sys.util.KeyDeletedException key has been deleted.
    * @exception com.pelrivan.sys.util.DeadLockRollBackException rollback 
    *        currently active transaction.
    * @exception java.io.IOException something not working in the filesystem.
    **/
  public Key getCurrentKey(byte lockMode)
    throws KeyDeletedException,
    IOException,
    DeadLockRollBackException
  {
    return m_btreeCursor.getCurrentKey(lockMode);
  }



  /**
    * Delete the current document
    * @exception java.io.IOException something not working in the filesystem.
    */
  public void deleteCurrentDocument()
    throws IOException
  {
    Document doc = null;
    try {
      // The document is read with lock mode 3 before it is deleted. A document that is already
      // deleted is reported through FailUtil rather than a checked exception.
      doc = getCurrentDocument((byte) 3);
    } catch(DeletedException de) {
      FailUtil.assertFailure("Error in IndexCursorView.deleteCurrentRow: the row has already been deleted.");
    }
    doc.delete();
  }



  /**
    * Returns the Index object associated with this cursor.
    * <p>
    * @return Index object associated with this cursor.
    */
  public Index getIndex() {
    return m_indexView;
  }


  /**
    * Positions the cursor using a key and a comparison operator (=,<=,>,<,>=).
    * <p>
    * @param compareOp one of the following:
    *   <br><code>Key.CMPLO</code> (less, "<")
    *   <br><code>Key.CMPLOEQ</code> (less or equal, "<=")
    *   <br><code>Key.CMPEQ</code> (equal, "=")
    *   <br><code>Key.CMPGR</code> (greater, ">")
    *   <br><code>Key.CMPGREQ</code> (greater or equal, ">=").
    */
  public void positionUsingKey(short compareOp, Key key)
    throws KeyNotFoundException,
	   IOException
  {
    // Deleted keys are retried. A landing outside the current range is reported as
    // KeyNotFoundException, just like a missing key. For example, with the range ["b","d"],
    // searching at or after "a" that lands on "apple" throws.
    boolean bKeyIsLocatable = false;
    while(!bKeyIsLocatable) {
      try {
	m_btreeCursor.positionUsingKey(compareOp, key);
	bKeyIsLocatable = true;

        // when positioning to a key, check if we are still in the designated
        // range
        Key k = getCurrentKey((byte) 1);
        if (!inRange(k)) {
          throw new KeyNotFoundException();
        }
      } catch(KeyDeletedException kde) {
	bKeyIsLocatable = false;
      } catch(EmptyException ebe) {
        // An empty tree means no key can be found.
        throw new KeyNotFoundException();
      }
    }
  }
    


  /**
    * Returns all document ids for the current key.
    * An empty Vector is returned if all of the document ids for this key are 
    * deleted.<br>
    * <p>
    * @param lockMode Read lock mode - one of 
    * <code>com.pelrivan.sys.util.DBAccessor.ACCESS_NOLOCK</code>,<br>
    * <code>com.pelrivan.sys.util.DBAccessor.ACCESS_READCOMMITTED</code>,<br>
    * <code>com.pelrivan.sys.util.DBAccessor.ACCESS_NOLOCK_RUCU</code>.
    * @return all document ids for the current key.
    * @exception com.pelrivan.sys.util.KeyDeletedException key has been deleted.
    * @exception com.pelrivan.sys.util.DeadLockRollBackException rollback 
    *        currently active transaction.
    * @exception java.io.IOException something not working in the filesystem.
    */
  public Vector getDocumentIdVector(byte lockMode)
    throws KeyDeletedException,
           DeadLockRollBackException,
           IOException
  {
    // Holds every document id stored under the current key. The Vector is empty when all of those
    // ids are deleted.
    return m_btreeCursor.getCurrentAObjectVector(lockMode);
  }


  /**
    * Positions cursor at next record in sequence of documentIds for this key.
    * <p>
    * It is important to know that this is different from the behaviour
    * than <code>nextKey</code> with duplicate keys. In the later case, keys
    * are interated in ascending order ensuring that the key used is
    * always to the right.<br>
    * <b>NOteworthy: </b><br>
    * The order in which keys in an index are rebuilt is arbitrary; the current order
    * depends on the order in which the application has created new documents.<br>
    * Example:<br>
    * <code>
    *<pre>
    *   for(int i=0; i< 2; i++) {
    *   for(int j=0; i< 2; i++) {
    *       Document d = root.createDocument("<r><a>apfel</a><b>birne</b></r>");
    *       DatastreamEditor edit = d.createDatastreamEditor();
    *       edit.getDocument("a").addToIndex(index,"root-percolator/r/a");
    *       edit.getDocument("b").addToIndex(index,"root-percolator/r/b");*   
    *       } 
    *   }
    *</pre>
    * </code>
    * <p>
    *   Each inner loop creates two documents each of which exposes a node 
    * (<code>a</code>
    *   and <code>b</code> resp) to the index.
    *   <ul>
    *     <li> With <code>nextKey</code>, the next target object in 
    *          the index is the key "birne" to the right.
    *     <li> with <code>nextDocumentId</code>, this would usually be 
    *          "apfel" to the left.<br>
    *          (more precisely: the key "apfel" within the targets of that
    *           key, the next documentId is "birne". Ordering is 
    *           ordered by documentIds.).
    *   </ul>
    * @see #previousDocumentId
    * @exception com.pelrivan.sys.util.EndReachedException 
    *     end of cursor reached (Index has no keys defined)
    * @exception java.io.IOException something not working in the filesystem.
    **/
  public void nextDocumentId()
    throws
    EndReachedException,
    IOException,
    KeyDeletedException
  {
    // Steps once per document id, not once per key, so a key with three ids is visited three
    // times. Range and start-position handling match nextKey.
    if (!bNeedStartPos()) {
      boolean bKeyIsLocatable = false;
      while(!bKeyIsLocatable) {
        try {
          m_btreeCursor.nextAObjectInBTree();
          bKeyIsLocatable = true;

          // after locating this page, check whether this is still inside of
          // our range.
          if (!inRange(getCurrentKey((byte) 1))) {
            // An id under a key past the end of the range ends the iteration.
            throw new EndReachedException();
          }
        } catch(KeyDeletedException kde) {
          bKeyIsLocatable=false;
        }
      }
    } else {
      // This is the first forward move after a range was set, so the cursor is placed at the range
      // start.
      setRangeStartPos();
    }
  }

  /**
    * Positions cursor at previous record in sequence of documentIds for 
    * this key.
    * <p>
    * It is important to know that this is different from the behaviour
    * than <code>nextKey</code> with duplicate keys. In the later case, keys
    * are interated in ascending order ensuring that the key used is
    * always to the right.<br>
    * <b>NOteworthy: </b><br>
    * The order in which keys in an index are rebuilt is arbitrary; the current order
    * depends on the order in which the application has created new documents.<br>
    * Example:<br>
    * <code>
    *<pre>
    *   for(int i=0; i< 2; i++) {
    *   for(int j=0; i< 2; i++) {
    *       Document d = root.createDocument("<r><a>apfel</a><b>birne</b></r>");
    *       DatastreamEditor edit = d.createDatastreamEditor();
    *       edit.getDocument("a").addToIndex(index,"alpha","root-percolator/r/a");
    *       edit.getDocument("b").addToIndex(index,"alpha","root-percolator/r/b");
    *       } 
    *   }
    *</pre>
    * </code>
    * <p>
    *   Each inner loop creates two documents each of which exposes a node 
    * (<code>a</code>
    *   and <code>b</code> resp) to the index.
    *   <ul>
    *     <li> With <code>nextKey</code>, the next target object in 
    *          the index is the key "birne" to the right.
    *     <li> with <code>nextDocumentId</code>, this would usually be 
    *          "apfel" to the left.<br>
    *          (more precisely: the key "apfel" within the targets of that
    *           key, the next documentId is "birne". Ordering is 
    *           ordered by documentIds.).
    *   </ul>
    * @see #nextDocumentId
    * @exception com.pelrivan.sys.util.EndReachedException 
    *     end of cursor reached (Index has no keys defined)
    * @exception java.io.IOException something not working in the filesystem.
    **/

  public void previousDocumentId()
    throws
    EndReachedException,
    IOException,
    KeyDeletedException

  {
    // Same rule as previousKey: while a start or prefix bound is set and the cursor has not yet
    // been placed in the range, a backward step reports the end.
    if ((m_rangeInfo!=0) && bNeedStartPos()) {
      throw new EndReachedException();
    }

    boolean bKeyIsLocatable = false;
    while(!bKeyIsLocatable) {
      try {
        m_btreeCursor.previousAObjectInBTree();
        bKeyIsLocatable = true;

        // after locating this page, check whether this is still inside of
        // our range.
        if (!inRange(getCurrentKey((byte) 1))) {
          throw new EndReachedException();
        }
      } catch(KeyDeletedException kde) {
        bKeyIsLocatable=false;
      }
    }
  }

  /**
    * Sets range boundary such that cursor only can returns items 
    * within the specified range.
    * <p>
    * @param startKey the first acceptable key in the range.
    *                 May be null, then the first key
    *                 in the BTree is considered as first key in the range.
    * @param bIncludeStartKey true if the startkey is part of the range
    * @param endKey the last acceptable key in the range.
    *               May be null, then the last key in the B+Tree is
    *               considered as last in the range.
    * @param bIncludeEndKey true if the endkey is part of the range.
    **/
  public void setRange(Key startKey, 
                              boolean bIncludeStartKey, 
                              Key endKey, 
                              boolean bIncludeEndKey)
  {
    // All flags, including a prefix flag, are cleared first, so this call replaces any earlier
    // range or prefix.
    m_rangeInfo = RANGE_OFF;
    // A null start key leaves the low end open. Only a non-null key sets the flag that firstKey
    // and inRange check.
    if (startKey!=null) {
      m_rangeInfo |= RANGE_START_ON;
    }
    if (endKey!=null) {
      m_rangeInfo |= RANGE_END_ON;
    }

    m_startKey = startKey;
    m_bIncludeStartKey = bIncludeStartKey;
    m_endKey = endKey;
    m_bIncludeEndKey = bIncludeEndKey;

    // Forces the next forward step to reposition at the new start.
    m_bIsRangeStartPosSet = false;
  }


  /**
    * Sets range boundaries such that cursor ony can return items whose
    *  keys start with the specified prefix.
    **/
  public void setPrefixRange(Key prefix) {
    // The prefix doubles as an inclusive start key for firstKey.
    m_startKey = prefix;
    m_bIncludeStartKey = true;
    // The flag is ORed in, so earlier start and end flags stay set. Because inRange checks the
    // prefix first, the prefix decides which keys are in range.
    m_rangeInfo |= RANGE_PREFIX_ON;
    m_bIsRangeStartPosSet = false;
  }

  /**
   * The start-position flag is left as it is. It only has an effect while a range flag is set, and
   * setRange and setPrefixRange reset it.
   */
  public void unsetRange() {
    m_startKey = null;
    m_endKey = null;
    m_rangeInfo = RANGE_OFF;
  }


  // If a StartPos is needed, then this is a very good place
  // to find the suitable key which is equal or greater than
  // startPos
  private void setRangeStartPos() throws IOException, EndReachedException {
    // bNeedStartPos is true only with a start or prefix flag, and setRange sets the start flag
    // only for a non-null key.
    FailUtil.assertCondition(m_startKey!=null,
                     "null startkey not allowed.");
    firstKey();
    m_bIsRangeStartPosSet = true;
  }

  // compares whether key lies within a special key range
  private boolean inRange(Key key) {
    if (m_rangeInfo==RANGE_OFF) {
      // no range -> always true
      return true;
    } else if ((m_rangeInfo & RANGE_PREFIX_ON)>0){

      // prefix range -> check whether key starts with prefix
      if ((key instanceof StringValue) && (m_startKey instanceof StringValue)) {
        StringValue keyValue = (StringValue)key;
        StringValue prefix = (StringValue)m_startKey;
        // Compares only as many characters as the prefix holds. For prefix "ap" (length 2),
        // "apple" matches and "banana" does not.
        if (keyValue.prefixCompare(prefix, prefix.getData().length())==0) {
          return true;
        } else {
          return false;
        }
      } else {
        throw new RuntimeException("inRange: encountered non-string key type.");
      }
    } else {
      boolean bIsIncluded=false;


      // For example, the range ["b","d") with an inclusive start and an exclusive end keeps "b"
      // and "c" but drops "d".
      if ((m_rangeInfo & RANGE_START_ON)>0){
        int r = key.compareTo(m_startKey);
        if (m_bIncludeStartKey) {
          bIsIncluded = r>=0;
        } else {
          bIsIncluded = r>0;
        }
      } else {
        bIsIncluded = true;
      }    

      boolean bEndKey = false;
      if ((m_rangeInfo & RANGE_END_ON)>0){
        int r = key.compareTo(m_endKey);
        if (m_bIncludeEndKey) {
          bEndKey = (r<=0);
        } else {
          bEndKey = (r<0);
        }
      } else {
        bEndKey = true;
      }
      if (bIsIncluded && bEndKey) {
        return true;
      } else {
        return false;
      }
    }
  }

  /**
   * Bit set of the RANGE_ flags below. Start plus end gives 3, and a prefix adds 4.
   */
  private int m_rangeInfo = RANGE_OFF;
  private Key m_startKey;
  private boolean m_bIncludeStartKey;
  private Key m_endKey;
  private boolean m_bIncludeEndKey;

  private boolean m_bIsRangeStartPosSet = false;

  private static final int RANGE_OFF = 0;
  private static final int RANGE_START_ON = 1;
  private static final int RANGE_END_ON = 2;
  private static final int RANGE_PREFIX_ON = 4;
}
