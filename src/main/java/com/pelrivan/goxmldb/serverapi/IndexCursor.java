package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.sys.util.DeadLockRollBackException;
import com.pelrivan.sys.util.DeletedException;
import com.pelrivan.sys.util.EmptyException;
import com.pelrivan.sys.util.EndReachedException;
import com.pelrivan.sys.util.IdDeletedException;
import com.pelrivan.sys.util.Key;
import com.pelrivan.sys.util.KeyDeletedException;
import com.pelrivan.sys.util.KeyNotFoundException;

import java.io.IOException;
import java.util.Vector;

/**
  * This class is an iterator for records within an Index object.
  * <p>
  * @see Index
  **/
public interface IndexCursor 
{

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
  public void firstKey() throws EndReachedException, IOException;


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
  public void lastKey() throws EndReachedException, IOException;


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
  public void nextKey() throws EndReachedException, IOException;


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
  public void previousKey() throws EndReachedException, IOException;


  /**
    * Releases any cursor related resources.
    **/
  public void close();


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
    IdDeletedException;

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
    throws IOException, DeletedException;
  
                  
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
           DeadLockRollBackException,
    IOException;

  /**
    * Delete the current document
    * @exception java.io.IOException something not working in the filesystem.
    */
  public void deleteCurrentDocument()
    throws IOException;


  /**
    * Returns the Index object associated with this cursor.
    * <p>
    * @return Index object associated with this cursor.
    */
  public Index getIndex();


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
	   java.io.IOException,
	   EmptyException;
    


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
           IOException;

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
    KeyDeletedException;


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
    KeyDeletedException;

  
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
                              boolean bIncludeEndKey);


  /**
    * Sets range boundaries such that cursor ony can return items whose
    *  keys start with the specified prefix.
    **/
  public void setPrefixRange(Key prefix);

  /**
   * Removes any range or prefix limit so that firstKey, lastKey and the step methods again cover
   * every key in the index. After this, only the ends of the BTree stop the cursor with
   * EndReachedException. To bound the cursor again, call setRange or setPrefixRange; either of
   * them also makes the next forward step reposition at the new start.
   */
  public void unsetRange();
}
