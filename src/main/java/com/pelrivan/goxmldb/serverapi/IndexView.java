package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.streamstore.BTree;
import com.pelrivan.sys.util.AccessDeniedException;
import com.pelrivan.sys.util.DataType;
import com.pelrivan.sys.util.DeadLockRollBackException;
import com.pelrivan.sys.util.DuplicateFoundException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.util.Key;
import com.pelrivan.sys.util.MaxReachedException;
import com.pelrivan.sys.util.NotEmptyException;
import com.pelrivan.sys.util.NotFoundException;
import com.pelrivan.sys.xml.xdm.StringValue;

import java.io.IOException;

  /**
    * This class represents, as its ancestor class, a general Index entry of a Root
    * Object precisifying the key values for searches.
    * <p>
    * @see Root
    * @see Index
    * @see IndexCursor
    * @see IndexKey
    **/

public class IndexView implements Index {

  /***************************** PRIVATE FIELDS *****************************/

  private BTree m_btree;
  private RootView m_rootView;
  private IndexImpl m_indexImpl;

  /***************************** PACKAGE METHODS *****************************/

  IndexView(RootView rootView, IndexImpl indexImpl) {
    m_rootView = rootView;
    m_indexImpl = indexImpl;
  }

  void initNew(int maxDegree) throws
  DuplicateFoundException,
  java.io.IOException,
  MaxReachedException {
    
    // The BTree is named by the root name followed by the index name (root "r1", index "x" gives
    // "r1x"). initOpen must build the same name. Keys are StringValue and values are DocumentId,
    // and IndexCursorView relies on both.
    m_btree = ((DatabaseView)m_rootView.getDatabase()).
    getStore().
      createBTree("com.pelrivan.goxmldb.serverapi.IndexSummary",
                   m_indexImpl.getIndexSummary(),
                   m_rootView.getName()+m_indexImpl.getName(),
                   "com.pelrivan.sys.xml.xdm.StringValue",
                   "com.pelrivan.goxmldb.serverapi.DocumentId", 
                   maxDegree,
		   CACHE_SIZE);
  }

  void initOpen() throws NotFoundException, IOException {
    // This reopens the tree that initNew registered under the same concatenated name.
    m_btree = ((DatabaseView)m_rootView.getDatabase()).
      getStore().openBTree(m_rootView.getName()+m_indexImpl.getName(),
                           CACHE_SIZE);
  }

  /******************** PUBLIC METHODS ****************************/

  /** 
   * Returns XPath string of the Index.
   * <p>
   * @return XPath filter expression of this Index
   */
  public String getXPath() {
    return m_indexImpl.getXPath();
  }

  /**
    * Returns parse tree of xpath
    **/
  public Object getParseTree() {
    // This view never supplies a parse tree.
    return null;
  }
    
  /**
    * Sets all key/document id pairs of an index either unique or multiple.<p>
    * @param bAllowDuplicates TRUE if duplicate keys should be allowed.
    * @exception com.pelrivan.sys.util.NotEmptyException
    *     tried to set all key/document id pairs unique, even if there are
    *     more than two keys inserted into the Index.
    * @exception java.io.IOException something not working in the filesystem.
    **/
  public void allowDuplicates(boolean bAllowDuplicates)
    throws IOException,
    NotEmptyException {
    m_btree.allowDuplicates(bAllowDuplicates);
  }

      
  /**
    * Returns number of document ids stored in this Index.
    * In case of duplicate keys, each document id entry is counted.
    * <p>
    * Example:
    *  <ul><li>"appel" roots: a b c
    *      <li>"banane" roots: d t
    *      <li>"banane" roots: t
    *      <li>"birne" roots: a"
    *  </ul>
    * d(Index) = 7
    * do(Index) = 6 .
    * <p>
    * @return number of document ids stored in this Index.
    **/
  public long getDocumentIdCount() { return m_btree.getAObjectCount();  }

  /**
    * Returns number of keys stored in this Index.
    * In case of duplicate keys, a key is counted only once.
    * Example:
    *  <ul><li>"appel" roots: a b c
    *      <li>"banane" roots: d t
    *      <li>"banane" roots: t
    *      <li>"birne" roots: a"
    *  </ul>
    * k(Index) = 3 .
    * <p>
    * @return number of keys stored in this Index.
    **/
  public long getKeyCount() {
    return m_btree.getKeyCount();
  }


  /**
    * Returns maximum number of entries for a key in an inner node of the Index.
    * <p>
    * @return maximum number of entries in a node.
    **/
  public int getMaxDegree(){
    return m_btree.getMaxDegree();
  }


  /**
    * Returns the name of this object.
    * <p>
    * @return name of object
    **/
  public String getName(){
    return m_indexImpl.getName();
  }

  /**
   * Delete the Index. If the operation succeed, the Index will be
   * removed from root too.<br>
   * @exception com.pelrivan.sys.util.AccessDeniedException
   * The database in which the index object from belongs to non-RWEX mode.
   * @exception java.io.IOException something not working in the filesystem.
   */
  public void delete() throws AccessDeniedException, IOException{
    // Checks whether the database is in mutation mode
    //  if not, throw an exception
    if (!((com.pelrivan.goxmldb.serverapi.DatabaseView)
          m_rootView.getDatabase()).
        isDatabaseInRWEXMode()){
      // Deleting an index is allowed only while the database is in exclusive read-write mode.
      // After this check the index is first removed from the root and only then is its BTree
      // deleted.
      throw new AccessDeniedException
        ("Indexes may only be deleted in exclusive read-write mode.");
    }

    // first : calls the root to delete the current index from root data structure
    m_rootView.deleteIndex(this, m_indexImpl);
    
    // then remove the BTree itself
    m_btree.delete();
  } 


  /**
    * Returns the root object to which this index belongs to.
    * <p>
    * @return Root record object
    **/
  public Root getRoot() {
    return m_rootView;
  }

 
  /**
    * Creates an <code>IndexCursor</code> object on this Index.
    * <p>
    * @return a new <code>IndexCursor</code> on the Index.
    * @exception java.io.IOException something not working in the filesystem.
    **/
  public IndexCursor createCursor()
    throws IOException {
    // Every call creates a separate cursor with its own BTree cursor, which must be closed by the
    // caller.
    return new IndexCursorView(this);
  }

  
  /**
    * A help method to create a generic key value.
    * A user should always get a key of the proper index through this method
    * in order that the type of the key is properly set.
    * 
    * @param value the value of the key.
    * @return a Key with the same representing type as the Index
    **/
  public Key createKey(String value) {
      // m_keyType is always STRING here, so every key created is a StringValue, matching the key
      // class the BTree was created with.
      if (m_keyType==DataType.STRING) {
        return new StringValue(value);
      } else {
        FailUtil.internalAssert(false, "Invalid key type.");
        return null;
      }
    }

  /********************* PACKAGE METHODS *************************/
    
  void close() throws IOException {
    try {
      m_btree.close();
    } catch(IOException ioe) {
        // The failure is printed and then rethrown, so callers still see the IOException.
        System.out.println("Error closing BTree");
      throw ioe;
    }
  }

  void insertPair(Key key, DocumentId docId)
    throws DuplicateFoundException,
    IOException,
    DeadLockRollBackException {
    m_btree.insertKeyPair(key, docId);
  }


  void deletePair(Key key, DocumentId docId)
    throws NotFoundException,
    IOException,
    DeadLockRollBackException {
    m_btree.deleteKeyPair(key, docId);
  }

  /**
   * Returns the B+ tree (BTree) that this wrapper is representing.
   * This method is Package access, and is used by IndexCursors
   * to iterate through the data.
   */
  BTree getBTree() {
    return m_btree;
  }

  /**
    * Update index entry of corresponding the key of document that has changed.
    * <p>
    * @param newKey new key
    * @param oldKey old key, null if the document had no key yet
    */
  void update(Key newKey, Key oldKey, DocumentId docId)  
  {
    // A null oldKey means the document had no entry yet, so only an insert is done. Equal keys
    // (compareTo 0) leave the index unchanged. For old "a" and new "b", the pair under "a" is
    // removed before it is added under "b", so the id ends up under the new key only. Any failure
    // is reported through FailUtil and not thrown.
    try {
      if (oldKey == null)
      {
        insertPair(newKey, docId);
      }
      else if (oldKey.compareTo(newKey)!= 0) 
      {
        deletePair(oldKey, docId);
        insertPair(newKey, docId);
      }
    } catch(Exception e) {
      FailUtil.assertCondition(false,
                       "Exception occured while updating index "
                       +this.getName());
    }
  }

  public IndexImpl getIndexImpl() {
    return m_indexImpl;
  }

  void deleteAllKeySets()
  {
    // open a transaction
    try {
      // The bulk delete runs inside its own transaction on the database session. On IOException no
      // commit is made, and the failure goes to FailUtil.
      getRoot().getDatabase().getDBSession().beginTransaction();
      m_btree.deleteAllKeySets();
      getRoot().getDatabase().getDBSession().commitTransaction();

    } catch(IOException ioe) {
      try {
        getRoot().getDatabase().getDBSession().rollbackTransaction();
      } catch(Exception e) {
        // the original failure is reported below
      }
      FailUtil.assertCondition(false,
                       "Unable to delete BTree keysets for index " + getName());
    }
  }

  /**
   * Writes one empty element, for example <idx name="i" type="…" path="/r/a" idCnt="7"
   * keyCnt="3"/>. The name and path go through escapeAttribute because they can contain quotes or
   * markup characters.
   */
  void getInfoXML(FlexStringBuffer buf) {
    buf.append("<idx name=\"");
    buf.append(escapeAttribute(getName()));
    buf.append("\" ");

    buf.append("type=\"");
    buf.append(String.valueOf(m_keyType));
    buf.append("\" ");

    buf.append("path=\"");
    buf.append(escapeAttribute(getXPath()));
    buf.append("\" ");

    buf.append("idCnt=\"");
    buf.append(String.valueOf(getDocumentIdCount()));
    buf.append("\" ");

    buf.append("keyCnt=\"");
    buf.append(String.valueOf(getKeyCount()));
    buf.append("\"");

    buf.append("/>");

  }

  // escapes characters that would break a double-quoted XML attribute value
  static String escapeAttribute(String value) {
    // A null value is passed through unchanged.
    if (value == null) {
      return null;
    }
    StringBuffer sb = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      // Each character is replaced on its own, so the order of the cases does not matter. For
      // example, a"b&c becomes a&quot;b&amp;c. Single quotes are kept, because the values are
      // written inside double quotes.
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
  

  /********************* PRIVATE ATTRIBUTES **********************/

  private byte m_keyType=DataType.STRING;

  // The BTree cache size
  private final static int CACHE_SIZE = 50;
}
