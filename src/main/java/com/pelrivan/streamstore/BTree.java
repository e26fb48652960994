package com.pelrivan.streamstore;

import com.pelrivan.sys.util.AObject;
import com.pelrivan.sys.util.AObjectNotFoundException;
import com.pelrivan.sys.util.DeadLockRollBackException;
import com.pelrivan.sys.util.DuplicateAObjectFoundException;
import com.pelrivan.sys.util.DuplicateKeyFoundException;
import com.pelrivan.sys.util.Key;
import com.pelrivan.sys.util.KeyNotFoundException;
import com.pelrivan.sys.util.NotEmptyException;

import java.io.IOException;
import java.util.Vector;

/**
The BTree object represents a B+ Tree maintained in the Stream store.
Objects can be inserted and deleted from the tree. Information about the
entire B+ tree can also be returned, including the number of objects,
number of keys and other information described by BTreeInfo.
*/

public interface BTree {

/**
 * As a cache-entry limit this value is so large that the cache never fills, so no node is swapped
 * out.
 */
public static final int CACHE_ALL = Integer.MAX_VALUE;


public void setAttachedObject(Object obj);
public Object getAttachedObject();

public void getBTreeInfo(BTreeInfo btreeInfo)
	throws IOException;

public StreamRecord getBTreeStreamRecord(byte lockMode) 
	throws IOException;

public StreamStore getStore();
/**
Retrieve the name associated with this BTree.
@return 	the name for the associated BTree.
*/	
public String getName();

/**
This operation may optionally be called immediately after a BTree is
created and before any keys and AObjects are inserted into the BTree.
If this function is called after the first key AObject pair is inserted, a 
NotEmptyException will be thrown.
*/
public void  allowDuplicates(boolean bAllow)
	throws NotEmptyException, IOException;
/**
This operation allows the client application to insert a KeyPair into the BTree.
@param			key				Key being inserted
@param			aObject			AObject being inserted for the Key
@exception	DuplicateKeyFoundException		thrown when the Key attempted to 
							be inserted already exists in the BTree.
@exception	DeadLockRollBackException		thrown when a deadlock is
							detected due to an attempted insertion operation.
*/
public void insertKeyPair(Key key, AObject aObject) 
	throws 	DuplicateKeyFoundException,
		DuplicateAObjectFoundException,
		DeadLockRollBackException,
		IOException;

/**
This operation allows the client application to delete a KeyPair from the BTree.
@param		key			Prospective KeyPair's Key being deleted
@param		aObject				Prospective KeyPair's AObject
@exception	DeadLockRollBackException		thrown when a deadlock is 
						detected due to an attempted deletion operation.
@exception	KeyNotFoundException			thrown when the key attempted to 
						be deleted does not exist.
@exception	AObjectNotFoundException		thrown when the aObject attempted 
						to be deleted does not exist.
*/

public void 	deleteKeyPair(Key key, AObject aObject) 
	throws 	KeyNotFoundException, 
		AObjectNotFoundException, 
		DeadLockRollBackException,
		IOException;

/**
This operation allows the client application to delete all KeyPairs of a Key from the BTree.
@param		key					Key that is being removed from the BTree
@exception	DeadLockRollBackException	thrown when a deadlock is detected
						due to an attempted deletion operation.
@exception	KeyNotFoundException			thrown when the key attempted to
						be deleted does not exist.
*/

public void			deleteKeySet(Key key) 
	throws KeyNotFoundException, DeadLockRollBackException, IOException;


/**
 * Unlike deleteKeySet, this declares no KeyNotFoundException or DeadLockRollBackException, so an
 * empty tree is no error at this level.
 */
public void deleteAllKeySets() throws IOException;

/**
Returns a vector of the AObjects that belong to the Key.
@param 		key		Key being searched
@return		vector which contains the Key's AObjects.
@exception	KeyNotFoundException			thrown when the key
						searched for does not exist.
*/
public Vector findAObjectVector(byte lockMode, Key key) 
	throws KeyNotFoundException, IOException;

/**
 * When duplicates are allowed one key can hold several AObjects, so this count can exceed
 * getKeyCount.
 */
public int		getAObjectCount();

public int		getKeyCount();

public void delete() throws IOException;

public BTreeCursor createCursor() throws IOException;


/**
@return true if the BTree is currently open, else false.
*/
public boolean isOpen();


public void close() throws IOException;



public int getMaxDegree();
	
public int getMaxCacheEntries();

public Object getKeyContextObject();

};
