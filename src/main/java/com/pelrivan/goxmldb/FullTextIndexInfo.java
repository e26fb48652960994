package com.pelrivan.goxmldb;

/**
 * Information about a full text index.
 */
public interface FullTextIndexInfo extends IndexInfo
{
}
