/*
 * DescPredPosition collects elements whose predicate held, in order. When
 * evaluateCollectedContexts runs, it leaves the subpath truth true only for the elements at the
 * listed 1-based positions.
 */
package com.pelrivan.xqsys.fe.filtereng;

import static org.junit.Assert.assertEquals;

import com.pelrivan.xqsys.fe.rsc.SElementNode;

import org.junit.Test;

public class DescPredPositionTest {

    // //b[2] over three b elements whose predicate held: only the second is kept.
    @Test
    public void onlyRequestedPositionsStayTrue() {
        DescPredPosition pos = new DescPredPosition(new Dispatcher());
        pos.setPositions(new int[] { 2 });
        SElementNode[] b = new SElementNode[3];
        for (int i = 0; i < b.length; i++) {
            b[i] = new SElementNode();
            b[i].setSubPathTruth(true);
            pos.addPosElement(b[i], true);
        }
        pos.evaluateCollectedContexts();
        assertEquals("false true false", b[0].getSubPathTruth() + " " + b[1].getSubPathTruth() + " "
                + b[2].getSubPathTruth());
    }
}
