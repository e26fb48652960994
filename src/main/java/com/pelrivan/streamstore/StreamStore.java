package com.pelrivan.streamstore;

import com.pelrivan.sys.util.DuplicateFoundException;
import com.pelrivan.sys.util.MaxReachedException;
import com.pelrivan.sys.util.NotFoundException;
import com.pelrivan.sys.util.ObjectInUseException;

import java.io.File;
import java.util.Enumeration;

/**
 * A StreamStore file contains a number of StreamTable and BTree objects.
<P>
Once the <code>StreamStore</code> is open, the programmer can work
with sets of <code>StreamRecords</code>, searching for them by way 
of a <code>BTree</code> key, using a <code>StreamTable</code>, or any 
combination of both. See their respective APIs for more details 
<UL>
<LI>
See {@link com.pelrivan.streamstore.BTree BTree} for BTree details.
<LI>
See {@link com.pelrivan.streamstore.StreamTable StreamTable} and  
{@link com.pelrivan.streamstore.StreamTableView StreamTableView}.
<LI>
For examples on how to insert data into a <code>StreamRecord</code> see, 
{@link com.pelrivan.streamstore.StreamRecord StreamRecord}.
</UL>
</P>
 */
public interface StreamStore {

    /**
     * Open mode: read.
     */
    public final static byte RO     = 0; // open: read 

    /**
     * Open mode: read / write.
     */
    public final static byte RW     = 1; // open: read / write

    /**
     * Open mode: read, exclusively.
     */
    public final static byte RO_EX  = 2; // open: read (exclusively)

    /**
     * Open mode: read / write, exclusively.
     */
    public final static byte RW_EX  = 3; // open: read / write (exclusively)

    /**
     * Open mode flag: the file is not synced.
     */
    public final static byte OM_NOSYNC = 4; // NO_FILE_SYNC_xxx features

    // Feature flags of a StreamStore.

    public final static byte SSF_ALL_OFF    = 0x0;
    /**
     * Feature flags are single bits, combined and tested with bitwise operators, and a store keeps
     * them as one byte in its header. With this bit set, clearing the BTree logs resets the BCL
     * and BSL records; with it clear, the logs of the BTree ops session are emptied instead.
     */
    public final static byte SSF_BTREE_RECOVERY = 0x1;
    /**
     * A bit of its own, separate from recovery, so either flag may be set without the other.
     */
    public final static byte SSF_BTREE_ISOLATION= 0x2;
    /**
     * New stores default to recovery only, with isolation off. A store opened in exactly RO mode
     * runs with all flags off, whatever byte is stored in its header.
     */
    public final static byte SSF_DEFAULT    = SSF_BTREE_RECOVERY;
    /**
     * The OR of both defined bits, 0x1 | 0x2 = 0x3. A newly added bit must be ORed in here as
     * well, or this value no longer means every flag is on.
     */
    public final static byte SSF_ALL_ON     = 0x3;

    // ///////
    // Attached Object API - The user can attach an Object to a
    // StreamStore.
    // ////////
    /**
    * Attach a user-supplied object to a StreamStore object.
    * This could be used to hold a GUI object or any other object.
    * This object is not used by the StreamStore itself.
    * @param obj Any object that the application wants attached to
    *            the StreamStore.
    */
    public void setAttachedObject(Object obj);
    
    /**
    * Obtain a previously attached a user-supplied object 
    * to this StreamStore.
    * See {@link StreamStore#setAttachedObject setAttachedObject}
    * for details.
    */
    public Object getAttachedObject();

    // ///////////
    // public StreamStore API
    // ///////////
    /**
    * Delete the file of this StreamStore.
    * @exception IOException Error occurred due to some 
    *                        I/O inconsistency (i.e. call fail).
    * @exception ObjectInUseException Object currently in use.
    */
    public void delete(
           ) throws java.io.IOException, ObjectInUseException;

    /**
    * Obtain the File which was used to open/create this StreamStore.
    */
    public File getFile();

    /**
    * Obtain the store's own stream record.
    * @param lockMode Lock mode for the record.
    * @return The stream record of this StreamStore.
    */
    public StreamRecord getStoreStreamRecord(
            byte lockMode
            ) throws java.io.IOException;

    /**
    * Return a reference to the Session of this StreamStore.
    */
    public Session getSession(
           ) throws java.io.IOException;

    /**
    * Get the total BTree count as an int.
    * @return Return btree count as an integer.
    */
    public int getBTreeCount();

    // ///////////
    // BTree API
    // ///////////
    /**
    * Open all BTrees in the StreamStore with the given cache size.
    * @param cache_size Cache size for the BTrees.
    * @exception IOException Error occurred due to some 
    *                        I/O inconsistency (i.e. call fail).
    */
    public void openAllBTrees(
            int cache_size
    ) throws java.io.IOException ;

    /**
    * Open BTree with the name specified.
    * @param name Name of the BTree to open.
    * @param cache_size Cache size for the BTree.
    * @return A BTree object for use with this StreamStore.
    * @exception IOException Error occurred due to some 
    *                        I/O inconsistency (i.e. call fail).
    * @exception NotFoundException BTree with desired name is not found.
    */
    public BTree openBTree(
            String name, int cache_size
    ) throws java.io.IOException, NotFoundException;

    /**
    * Get the BTree with the name specified.
    * @param name Name of the BTree to find.
    * @return The BTree with that name.
    * @exception NotFoundException BTree with desired name is not found.
    */
    public BTree getBTree(
            String name
    ) throws NotFoundException;

    /** 
    * Create a BTree in the specified StreamStore.
    * @param key_context_class_name Class name of the key context object.
    * @param key_context_object An object to attach to the BTree.
    * @param btree_name     Name to associate with BTree.
    * @param key_class_name A string that the BTree will store as the key class name.
    * @param aobject_class_name A string that the BTree will store as the AObject class name.
    * @param max_degree     The maximum number of keys in a BTree node.
    * @param cache_size     The number of nodes the BTree cache holds.
    * @exception IOException Error occurred due to some 
    *                        I/O inconsistency (i.e. call fail).
    * @exception DuplicateFoundException BTree with desired name already exists.
    * @exception MaxReachedException A limit of the StreamStore
    *                                has been exceeded.
    */
    public BTree createBTree(
            String key_context_class_name, 
            Object key_context_object,
            String btree_name,
            String key_class_name,
            String aobject_class_name,
            int max_degree,
            int cache_size)
            throws java.io.IOException, 
                   DuplicateFoundException,
                   MaxReachedException;

    /**
    * Return an enumeration of all the BTrees of the StreamStore.
    * @return This returns an enumeration whose java.lang.Object
    * is a com.pelrivan.streamstore.BTree.
    */
    public Enumeration createBTreeEnumeration();


    // ///////////
    // STREAM TABLE API
    // ///////////
    /**
    * Open StreamTable with the name specified.
    * @param name Name of the STREAM TABLE to open.
    * @return A STREAM TABLE object for use with this StreamStore.
    * @exception IOException Error occurred due to some 
    *                        I/O inconsistency (i.e. call fail).
    * @exception NotFoundException STREAM TABLE with desired name is not found.
    */
    public StreamTable openStreamTable(
            String name
    ) throws java.io.IOException, NotFoundException;

    /**
    * Open all StreamTables under this StreamStore.
    * @exception IOException Error occurred due to some 
    *                        I/O inconsistency (i.e. call fail).
    */
    public void openAllTables(
            ) throws java.io.IOException;

    /**
    * Get the StreamTable with the name specified.
    * @param name Name of the StreamTable to find.
    * @return The StreamTable with that name.
    * @exception NotFoundException StreamTable with desired name is not found.
    */
    public StreamTable getStreamTable(
            String name
    ) throws NotFoundException;

    /** 
    * Create a STREAM TABLE in the specified StreamStore.
    * @param name   Name to associate with STREAM TABLE.
    * @exception DuplicateFoundException STREAM TABLE with desired name already exists.
    * @exception IOException Error occurred due to some 
    *                        I/O inconsistency (i.e. call fail).
    * @exception MaxReachedException A limit of the StreamStore
    *                                has been exceeded.
    */
    public StreamTable createStreamTable(
            String name
    ) throws DuplicateFoundException,
            java.io.IOException, 
                   MaxReachedException;

    /**
    * Return an enumeration of all the STREAM TABLES of the StreamStore.
    * @return This returns an enumeration whose java.lang.Object
    * is a com.pelrivan.streamstore.StreamTable.
    */
    public Enumeration createTableEnumeration();


    // ///////////////
    // public GLOBAL StreamStore API.
    // ///////////////

    /**
     * Close StreamStore.
     * @exception IOException Error occurred due to some 
     *                        I/O inconsistency (i.e. call fail).
     */
    public void close(
            ) throws java.io.IOException;

    /**
     * Determine whether file is open or not.
     * @return true for open, false closed
     */
    public boolean isOpen();

    /**
    * Get the total STREAM TABLE count as an int.
    * @return Return STREAM TABLE count as an integer.
    */
    public int getTableCount();

}
