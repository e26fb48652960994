/*
 * Declares what a database root offers: its name, its owning Database and whether it is open, plus
 * index creation and lookup. It also covers bulk load and dump, whole-root empty, delete and
 * close, and insert, update and delete of single documents. Documents are walked through a
 * RootCursor from createRootCursor, which RootCursorView implements over a RootView.
 */
package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.sys.util.CompileException;
import com.pelrivan.sys.util.DeadLockRollBackException;
import com.pelrivan.sys.util.DeletedException;
import com.pelrivan.sys.util.DuplicateFoundException;
import com.pelrivan.sys.util.EmptyException;
import com.pelrivan.sys.util.IncompatibleModeException;
import com.pelrivan.sys.util.MaxReachedException;
import com.pelrivan.sys.util.NotEmptyException;
import com.pelrivan.sys.util.NotFoundException;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Enumeration;

/**
 * Defines the exposed interface to a root.
 */
public interface Root
{
    public String getName();
    public String getDatabaseName();
    public boolean isOpen();

    public Database getDatabase();

    /**
     * Value indexes are keyed by an XPath expression; CompileException is declared for the case
     * where that expression cannot be compiled.
     */
    public Index createValueIndex(String idxname, int maxDegree, String xpath, boolean allowduplicates) throws DuplicateFoundException, IOException, MaxReachedException, IncompatibleModeException, com.pelrivan.sys.util.NotEmptyException, CompileException ;
    public FTIndex createFullTextIndex(String p_name) throws XDBException;
    public FullTextIndex getFullTextIndex();

    public FTIndex getFTIndex();
    public Index getIndex(String idxname) throws NotFoundException;
    public Enumeration getAllIndexes();

    public long getDocumentCount() ;
    /**
     * Returns the cursor used to walk this root's documents; its movement and seek rules are
     * described on RootCursor.
     */
    public RootCursor createRootCursor() throws IOException ;

    public int load(File f, String encoding)throws IOException ;
    public int load(Reader r) throws IOException ;


    public void dump(Writer w)throws IOException, com.pelrivan.sys.util.EmptyException ;

    public void empty()throws IOException, com.pelrivan.sys.util.EmptyException ;
    public void delete()throws IOException, IncompatibleModeException ;
    public void close()throws IOException ;

    public Document createDocument()throws IOException ;
    public void deleteDocument(String docURI)throws IOException ;
    public void updateDocument(String docURI)throws IOException ;
    public DocumentId insertDocument(String xmlDocument)throws IOException ;

    /**
     * Unlike deleteDocument, this identifies the document by the DocumentId a RootCursor reports,
     * and it also declares DeletedException and DeadLockRollBackException.
     */
    public void deleteDocumentById(DocumentId p_docid)throws IOException, com.pelrivan.sys.util.DeletedException, DeadLockRollBackException ;
    public void updateDocumentById(DocumentId p_docid, String p_str) throws IOException, com.pelrivan.sys.util.DeletedException, DeadLockRollBackException ;



}
