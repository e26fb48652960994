package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.sys.util.NotFoundException;

import java.io.IOException;

/**
 * This interface is implemented by classes 
 * that perform name resolution from a path-like name
 * to a collection.
 *
 */
public interface CollectionResolver
{
    /**
     * Retrieves the (persisted) root object
     * from a database/root-name table.
     * @param dbName the database name
     * @param rootName the root name
     * @return the persisted root object
     * @exception IOException if an IO Error occurs in the storage resolver
     * @exception NotFoundException if the database could not be found.
     * @exception XDBException if any other error occurs.
     */
    public Root getRoot(String dbName, String rootName)
        throws IOException, NotFoundException, XDBException;
    
    /**
     * Retrieves a datasource identified by the given name.
     * @param name the name of the datasource
     * @return the datasource
     * @exception IOException if an IO Error occurs in the storage resolver
     * @exception NotFoundException if the database could not be found.
     */
    public FilesDataSource getFilesDataSource(String name)
        throws IOException, NotFoundException;
    
    /**
     * Gets the XDB authorization info maintained by the resolver.
     *@return the authorization info
     */
    public ServerAuthInfo getAuthInfo() throws XDBException;

    /**
     * Has/Requests a permission to a given item.
     *@param  rootOrColl     the type of the item in question
     *@param  rootOrCollPath the path of the item in question
     *@param  resourceType   the type of resource the permission is for
     *@param  operation      the operation the permission is for
     */
    public void requestPermission( 
                    byte     rootOrColl,
                    String   rootOrCollPath,
                    byte     resourceType,
                    byte     operation ) throws XDBException;
}
