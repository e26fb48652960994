/*
 * Tracks a page's total size and how much of it is allocated, as two counters that can be set or
 * incremented; the space remaining is their difference.
 */
package com.pelrivan.streamstore.pagemanager;

class PageAllocInfo {

    int getRemainSize() {
        // For example, a total of 4096 with 1000 allocated gives 3096.
        return m_totalSize - m_allocSize;
    }

    void setTotalSize(int totalSize) {
       m_totalSize = totalSize;
    }

    int getTotalSize() {
        return m_totalSize;
    }

    void setAllocSize(int allocSize) {
    m_allocSize = allocSize;
    }

    int getAllocSize() {
        return m_allocSize;
    }

    void incTotalSize( int deltaSize )
    {
        m_totalSize += deltaSize;
    }

    void incAllocSize( int deltaSize )
    {
        m_allocSize += deltaSize;
    }

    int m_totalSize = 0;
    int m_allocSize = 0;
}
