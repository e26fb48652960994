/*
 * Bundles a child StreamId, a median KeySet and whether that median key is new.
 */
package com.pelrivan.streamstore;

class InsertRetInfo {
    StreamId m_newChildSID;
    KeySet m_medianKeySet;
    boolean m_isMedianKeyNew = false;
}
