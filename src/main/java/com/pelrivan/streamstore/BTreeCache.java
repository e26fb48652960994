package com.pelrivan.streamstore;

import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.IntegerWrap;
import com.pelrivan.sys.util.LockType;
import com.pelrivan.sys.util.NotFoundException;
import com.pelrivan.sys.util.PositionOrigin;

import java.io.IOException;
import java.util.Vector;

/**
A cache of BTree nodes. Nodes that are pinned may not be swapped out.
If a node is not currently loaded when it is requested, it is fetched
from the file. When the cache is full the least recently used swappable
node is written out and removed.

Node dirty states: 1 = changed, record kept in step; 2 = changed, record
not in step (save rewrites it all); 3 = not dirty.
*/
class BTreeCache {

public BTreeCache(BTreeImpl btree, int maxCacheEntries) 
{
	m_btreeImpl = btree;
	// Limits below 3 are raised to 3, e.g. a request for 1 gives 3.
	if(maxCacheEntries < 3) {
		maxCacheEntries = 3;
	}
	m_maxCacheSize = maxCacheEntries;
	m_vCacheEntries = new Vector(INIT_CACHESIZE, CACHESIZE_INC);
}


/**
 * m_usageOrder comes from a counter that only increases, so a lower value means less recent use.
 * m_bSwappable is false only during swapOutLRU.
 */
class CacheEntry {
	BTreeNode	m_node;
	long	m_usageOrder;
	boolean	m_bSwappable = true;
}

/**
 * Evicts only when the cache is full. Returns false if it is not full or every entry is pinned or
 * blocked. A node already offline (state 3) is dropped without saving.
 */
boolean swapOutLRU() throws IOException {
	CacheEntry ce = null;
	long		minOrder	= Long.MAX_VALUE;
	int		minUC		= -1;
	StreamRecord	node_data	= null;
	boolean	bSwappedOut	= false;
	if(m_vCacheEntries.size() >= m_maxCacheSize) {
		// mark all entries as unswappable that need be
		for(int i = 0; i < m_vCacheEntries.size(); i++) {
			ce = (CacheEntry)m_vCacheEntries.elementAt(i);
			if(!isEntrySwappable(ce)) {
				ce.m_bSwappable = false;
			}
		}
		// find the cache entry in memory which was used 
		// least the most recently
		for(int i = 0; i < m_vCacheEntries.size(); i++) {
			ce = (CacheEntry)m_vCacheEntries.elementAt(i);
			if(ce.m_bSwappable && ce.m_usageOrder < minOrder) {
				minUC = i;
				minOrder = ce.m_usageOrder;
			}
		}
		if(minUC < 0) {
			bSwappedOut = false;
		} else {
			ce = (CacheEntry)m_vCacheEntries.elementAt(minUC);
			if(ce.m_node.m_dirtyStat != DirtyStat.NOT_DIRTY) {
				node_data = getSRec(null, ce);
				BTreeNode.cm_bTraceOn = true;
				// Saves, flushes and closes the record before marking the node offline and
				// removing its entry.
				ce.m_node.save(true, node_data);
				BTreeNode.cm_bTraceOn = false;
				node_data.flush();
				node_data.close();
				ce.m_node.m_dirtyStat = DirtyStat.NOT_DIRTY;
			}
			m_vCacheEntries.removeElementAt(minUC);
			bSwappedOut = true;
		}
	} else {
		return false;
	}
	// must mark all entries as swappable again
	for(int i = 0; i < m_vCacheEntries.size(); i++) {
		ce = (CacheEntry)m_vCacheEntries.elementAt(i);
		ce.m_bSwappable = true;
	}

	return bSwappedOut;
}

private boolean isEntrySwappable(CacheEntry ce) {
	// A pinned node, or one blocked on a key set, must stay in memory.
	if(ce.m_node.m_pinCnt > 0 || ce.m_node.blockOnKeySet()) {
		return false;
	} else {
		return true;
	}	
}


void emptyAll() {
	m_vCacheEntries.removeAllElements();
}

void printNodeInfo(String desc, BTreeNode n) {
}

synchronized void addCacheEntry(BTreeNode n) throws IOException {
	CacheEntry ce = new CacheEntry();
	ce.m_node = n;
	ce.m_usageOrder = m_nextUsageCount++;
	boolean bMoreSwap = true;
	// Evicts until there is room, but stops when nothing is swappable and adds the entry anyway,
	// so the cache can exceed its limit.
	while(m_vCacheEntries.size() >= m_maxCacheSize) {
		if(bMoreSwap) {
			bMoreSwap = swapOutLRU();
		} else {
			break;
		}
	}
	m_vCacheEntries.addElement(ce);
}

/**
 * A hit refreshes usage order and a miss loads the node from its record. The result is always
 * pinned, so the caller must unpin it.
 */
BTreeNode getNode(StreamId sid) throws IOException {
	BTreeNode btn = findNode(sid);
	if(btn == null) {
		btn = new BTreeNode(m_btreeImpl);
		StreamRecord sRec = null;
		try {		
			sRec = sid.getStreamRecord(
				m_btreeImpl.getStoreImpl().getBTreeOpsSession(),
				LockType.WRITE);
		} catch(NotFoundException nfe) {
			FailUtil.internalAssert(false, "StreamId not found on disk");
		}
		sRec.seek(PositionOrigin.START, 0);
		btn.load(sRec); 
		addCacheEntry(btn);
	}
	incPinCnt(btn);
	return btn;
}


/**
 * idx is a cached position hint, checked by SID first and falling back to a search. A node is
 * returned, pinned, only when its version equals nodeVersion. Null means the caller must fetch it
 * again.
 */
synchronized BTreeNode getNodeAt(BTreeView btv, int idx, StreamId sid, long nodeVersion) {
	if(idx >= m_vCacheEntries.size()) {
		return null;
	}
	CacheEntry ce = (CacheEntry)m_vCacheEntries.elementAt(idx);
	BTreeNode btn = null;
	if(sid.compareTo(ce.m_node.getSID()) == 0) {
		if(ce.m_node.getNodeVersion() == nodeVersion) {
			btn = ce.m_node;
			incPinCnt(btn);
		} else {
			btn = null;
		}
	} else {
		btn = findNode(sid);
		if(btn == null) {
			// it got swapped out
			return null;
		} else if(btn.getNodeVersion() == nodeVersion) {
			incPinCnt(btn);
		} else {
			btn = null;
		}
	}
	return btn;
}

private synchronized BTreeNode findNode(StreamId sid) {
	CacheEntry ce = null;
	BTreeNode btn = null;
	int cmpval, nEntries = m_vCacheEntries.size();
	for(int i = 0; i < nEntries && btn == null; i++) {
		ce  = (CacheEntry)m_vCacheEntries.elementAt(i);
		cmpval = ce.m_node.getSID().compareTo(sid);
		if(cmpval == 0) {
			btn = ce.m_node;
			// Stores the position used as the hint for getNodeAt. Later removals can shift it,
			// which is why getNodeAt checks the SID.
			ce.m_node.m_lastCachePos = i;
			ce.m_usageOrder = m_nextUsageCount++;
		}
	}
	return btn;
}

/**
 * Unlike findNode, this leaves usage order untouched.
 */
private synchronized CacheEntry findCacheEntry(IntegerWrap idx, StreamId sid) {
	CacheEntry ce = null, cePos = null;
	int cmpval, nEntries = m_vCacheEntries.size();
	for(int i = 0; i < nEntries && ce == null; i++) {
		cePos  = (CacheEntry)m_vCacheEntries.elementAt(i);
		cmpval = cePos.m_node.getSID().compareTo(sid);
		if(cmpval == 0) {
			ce = cePos;
			idx.i = i;
		}
	}
	return ce;
}

synchronized BTreeNode getNewNode() throws IOException{
	return getNewNode(m_btreeImpl.getOpsSession());
}

/**
 * A new node gets a new record, is pinned, and enters state 1, which also bumps its version.
 */
BTreeNode getNewNode(Session session) throws IOException{
	StreamRecordView sRec = (StreamRecordView)
		m_btreeImpl.getTableView(session).createStreamRecord();
	StreamId sid = sRec.getStreamId();
	
	BTreeNode btn = new BTreeNode(m_btreeImpl);
	btn.setSID(sid);
	addCacheEntry(btn);
	incPinCnt(btn);
	setDirtyStat(btn, DirtyStat.UPD_SYNCHED);
	return btn;
}

/**
 * The node must be cached. Its entry is removed before its record is deleted.
 */
void deleteNode(BTreeNode n) throws IOException{
	IntegerWrap idx = new IntegerWrap();
	CacheEntry ce = findCacheEntry(idx, n.getSID());
	FailUtil.internalAssert( ce != null );
	
	ce.m_node = null;
	m_vCacheEntries.removeElementAt(idx.i);
	try {
		n.getSID().deleteStreamRecord(m_btreeImpl.getOpsSession());
	} catch(NotFoundException nfe) {
		FailUtil.internalAssert(false);
	}
}

synchronized void flush(Session session) throws IOException {
	flushAllDirty(session);
}

void setDirtyStat(BTreeNode n, short nNewState) {
	// a node whose record is not in step stays so when it changes again
	if(n.m_dirtyStat == DirtyStat.UPD_NOT_SYNCHED && nNewState == DirtyStat.UPD_SYNCHED) {
		nNewState = DirtyStat.UPD_NOT_SYNCHED;
	}
	// Every change except going offline bumps the version, so getNodeAt callers holding an older
	// nodeVersion miss.
	if(nNewState != DirtyStat.NOT_DIRTY) {
		n.incNodeVersion();
	}
	n.m_dirtyStat = nNewState;
}

short getDirtyStat(BTreeNode n) {
	return n.m_dirtyStat;
}


private StreamRecord getSRec(Session session, CacheEntry ce) throws IOException{
	StreamRecordView sRec = null;
	if(session == null) {
		session = m_btreeImpl.getOpsSession();
	}
	try {
		sRec = (StreamRecordView)ce.m_node.getSID().getStreamRecord(session, 
			LockType.WRITE);
	} catch(NotFoundException nfe) {
		FailUtil.internalAssert(false);
	}
	sRec.seek(PositionOrigin.START, 0);
	return sRec;
}


/**
 * Writes nodes in state 2 without flushing and returns them to state 1.
 */
void synchSRecs() throws IOException{
	CacheEntry ce = null;
	StreamRecord sRec = null;
	int nSize = m_vCacheEntries.size();
	for(int i = 0; i < nSize; i++) {
		ce = (CacheEntry)m_vCacheEntries.elementAt(i);
		if(ce.m_node.m_dirtyStat == DirtyStat.UPD_NOT_SYNCHED) {
			sRec = getSRec(null, ce);
			ce.m_node.save(false, sRec);
			ce.m_node.m_dirtyStat = DirtyStat.UPD_SYNCHED;
		}
	}
}



/**
 * Saves and flushes every node not offline and marks it offline. Unlike swapOutLRU, the record
 * stays open and the node stays cached.
 */
private void flushAllDirty(Session session) throws IOException {
	CacheEntry ce = null;
	StreamRecord sRec = null;
	int nSize = m_vCacheEntries.size();
	for(int i = 0; i < nSize; i++) {
		ce = (CacheEntry)m_vCacheEntries.elementAt(i);
		if(ce.m_node.m_dirtyStat == DirtyStat.NOT_DIRTY) {
			// do nothing
			;
		} else {
			sRec = getSRec(session, ce);
			ce.m_node.save(false, sRec);
			sRec.flush();
			ce.m_node.m_dirtyStat = DirtyStat.NOT_DIRTY;
		}
	}
}


void incPinCnt(BTreeNode node) {
	// A negative count is clamped to 0 first, so the result is at least 1.
	if(node.m_pinCnt < 0) {
		node.m_pinCnt = 0;
	}
	node.m_pinCnt++;
}

void dcrPinCnt(BTreeNode node) {
	node.m_pinCnt--;
	FailUtil.internalAssert(node.m_pinCnt >= 0);
}

/**
 * Clears all pins at once, however many were taken.
 */
void releasePin(BTreeNode n) {
	n.m_pinCnt = 0;
}

void releaseAllPins() {
	int nSize = m_vCacheEntries.size();
	CacheEntry ce = null;
	for(int i = 0; i < nSize; i++) {
		ce = (CacheEntry)m_vCacheEntries.elementAt(i);
		ce.m_node.m_pinCnt = 0;
	}
}

int getPinCnt(BTreeNode btn) {
	return btn.m_pinCnt;
}

int getMaxCacheEntries() {
	return m_maxCacheSize;
}


void  close() {}

private static int 	INIT_CACHESIZE	= 10;
private static int	CACHESIZE_INC	= 10; 
private BTreeImpl 	m_btreeImpl;
private Vector 	m_vCacheEntries;
private int   	m_maxCacheSize;
private int	m_nextUsageCount = 0;

private boolean	m_bDebugOn = true;

};
