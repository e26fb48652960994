package com.pelrivan.streamstore;

import com.pelrivan.sys.util.AObject;
import com.pelrivan.sys.util.AObjectDeletedException;
import com.pelrivan.sys.util.Duplicatable;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.IntegerWrap;

import java.util.Vector;

/**
This class represents a cursor into an AObjectVector. It
tracks the current position and keeps track of whether the current
position has been deleted by another cursor or not.
*/
class AObjectVectorCursor implements Duplicatable {

/**
Creates a cursor which allows traversal of an AObjectVector.
*/
AObjectVectorCursor() {}

/**
 * The copy keeps this cursor's index and deleted flag, so it resumes from the same spot but moves
 * independently.
 */
public Object duplicate() {
	AObjectVectorCursor dup = new AObjectVectorCursor();
	dup.m_bCurDeleted = m_bCurDeleted;
	dup.m_xAObject = m_xAObject;
	return dup;
}

void setFromOther(AObjectVectorCursor o) {
	m_bCurDeleted = o.m_bCurDeleted;
	m_xAObject = o.m_xAObject;
}


void positionToFirst() {
	m_xAObject = 0;
	m_bCurDeleted = false;
}

void positionToLast(Vector vAObjects) {
	m_xAObject = vAObjects.size() - 1;
	m_bCurDeleted = false;
}

/**
Moves the cursor to the next element. If the current element
was deleted, the element that took its place becomes current.
@return true if there is a next element, false if the end of the
	vector has been reached.
*/
boolean next(Vector vAObjects) {
	// If the current element was deleted, the next element has already slid into this index, so
	// the index stays put.
	if(m_xAObject < vAObjects.size() - 1) {
		if(!m_bCurDeleted) {
			m_xAObject++;
		}	
	} else if(m_xAObject == vAObjects.size() - 1) {
		// Current was deleted and a later element slid into this last index; it becomes current.
		if(m_bCurDeleted) {
			;
		} else {
			return false;
		}
	} else if(m_xAObject == vAObjects.size()) {
		FailUtil.assertCondition(m_bCurDeleted, "beyond end, last must be deleted.");
		return false;
	} else {
		FailUtil.assertCondition(false, "beyond last/current deleted");
	}
	m_bCurDeleted = false;
	return true;
}


/**
Moves the cursor to the previous element.
@return true if there is a previous element, false if the beginning of the
	vector has been reached.
*/
boolean previous(Vector vAObjects) {
	if(m_xAObject > 0) {
		if(m_xAObject == vAObjects.size()) {
			FailUtil.assertCondition(m_bCurDeleted, "beyond end, last must be deleted.");
		} 
		if(m_xAObject > vAObjects.size()) {
			FailUtil.assertCondition(false, "beyond last deleted");
		}
		// Earlier elements never shift when a later one is removed, so stepping back ignores the
		// deleted flag.
		m_xAObject--;
	} else if(m_xAObject <= 0) {
		return false;
	}
	m_bCurDeleted = false;
	return true;
}

/**
 * Returns false if current is already deleted. On success idx receives the removed index.
 */
boolean deleteCurrent(IntegerWrap idx, Vector vAObjects) {
	if(m_bCurDeleted) {
		return false;
	}
	FailUtil.internalAssert(m_xAObject >= 0 && m_xAObject < vAObjects.size());
	vAObjects.removeElementAt(m_xAObject);
	idx.i = m_xAObject;
	return true;
}

/**
 * Removal at this cursor's index marks current deleted without moving. An earlier removal shifts
 * it down, e.g. cursor 5, removal at 2 gives 4. A later removal changes nothing.
 */
void deletionNotify(Vector vAObjects, int i) {
	if(i == m_xAObject) {
		m_bCurDeleted = true;
	} else if(i < m_xAObject) {
		m_xAObject--;
	}
}


/**
Gets the AObject at the current position.
@exception AObjectDeletedException if this cursor is positioned on a 
	deleted element
*/
AObject getCurrent(Vector vAObjects) throws AObjectDeletedException {
	// Throws instead of returning the element that slid into the deleted slot.
	if(m_bCurDeleted) {
		throw new AObjectDeletedException();
	}
	FailUtil.internalAssert(m_xAObject >= 0 && m_xAObject < vAObjects.size());
	return (AObject)vAObjects.elementAt(m_xAObject);
}

private boolean	m_bCurDeleted = false;
// m_xAObject is now logically an index for vAObjects
private int	m_xAObject = 0;

}
