/*
 * Plain holder for page manager statistics: group count, per-group stats, global sub-page and
 * normal free-list snapshots, file size and boot stream sizes. show prints nothing.
 */
package com.pelrivan.streamstore.pagemanager;

import java.util.Vector;

public class PMStatistics {

    public void show() {
    }


    public int m_numGroups;
    public Vector m_vGroupStats;

    public SubPageFreeListStatistics m_globalSubFPLStats;
    public NormalPageFreeListStatistics m_normalPageFreeListStatistics;
    public long m_fileSize;
    public int bootStreamInternalSize;
    public int bootStreamExternalSize;


}
