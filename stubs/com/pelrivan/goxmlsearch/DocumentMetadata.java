/*
 * Stand-in for the maker's separate full-text search product, which cannot be had: a small
 * replacement backed by Apache Lucene, with only what com.pelrivan.goxmldb.serverapi.FullTextIndex
 * uses.
 */
package com.pelrivan.goxmlsearch;

/**
 * What the index knows of a document: its uri, the key it is stored and deleted under.
 */
public class DocumentMetadata
{
    String m_uri;

    public DocumentMetadata()
    {
    }

    public void uri(String uri)
    {
        m_uri = uri;
    }
}
