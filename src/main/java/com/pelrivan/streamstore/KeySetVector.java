package com.pelrivan.streamstore;

import com.pelrivan.sys.util.Key;
import com.pelrivan.sys.util.RetCode;

import java.util.Vector;

/**
 * KeySetVector is the vector used to hold the keysets of a node.
 * <p>
 */


class KeySetVector extends Vector {
	/**
	 * Constructs a KeySetVector.
	 * @param initCapacity the vector's initial capacity.
	 * @param initCapacityIncr the vector's capacity increment.
	 */
	KeySetVector(int initCapacity, int initCapacityIncr) {
		// Both values go straight to Vector; the increment is how many slots are added each time
		// the vector grows.
		super(initCapacity, initCapacityIncr);
	}

	/**
	 * find the first equal or greater bound of the search key.
	 * @param retVal used to return information about how a <code>KeySet</code> was found.
	 * @param searchKey the search key (to get the greatest bound of).
	 * @return the index of the first keyset whose key is equal to or greater than the search key, or -1 if there is none.
	 */
	int findGEBound(RetCode retVal, Key searchKey) {
		int size = size();
		int compRet;
		int i;
		retVal.code=RetCode.NOT_FOUND;

		// Returns the first keyset whose key is not less than searchKey. Code 51 marks an equal
		// key, 52 a greater key, and 6 means every key is smaller or the vector is empty (result
		// -1).
		for (i=0; i<size; i++) {
			KeySet ks = (KeySet)elementAt(i);
			compRet = ks.m_key.compareTo(searchKey);
			if (compRet == 0) {
				retVal.code = RetCode.CR_EQ;
				return i;
			} else if (compRet > 0) {
				retVal.code = RetCode.CR_GT;
				return i;
			}
		}

		retVal.code = RetCode.NOT_FOUND;
		return -1;
	}
}
