/*
 * Stand-in for the maker's separate full-text search product, which cannot be had: a small
 * replacement backed by Apache Lucene, with only what com.pelrivan.goxmldb.serverapi.FullTextIndex
 * uses.
 */
package com.pelrivan.goxmlsearch;

/**
 * One document found by AdvancedIndex.search.
 */
public class Result
{
    private String m_uri;

    Result(String uri)
    {
        m_uri = uri;
    }

    /** Returns the uri the document was indexed under. */
    public String uri()
    {
        return m_uri;
    }
}
