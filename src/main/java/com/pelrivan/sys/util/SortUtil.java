package com.pelrivan.sys.util;

import java.util.Vector;

public class SortUtil
{
    public SortUtil()
    {
    }

    /**
     * Sorts in place in the comparator's ascending order. An empty or one-element vector returns
     * at once, because high is below low.
     */
    public static void quickSort(Vector _array, Comparator _comp)
    {
        quickSort(_array, 0, _array.size() - 1, _comp);
    }

    private static void quickSort(Vector _a, int _low, int _high, Comparator _comp)
    {

        int b = _low;
        int e = _high;

        if(b >= e)
            return;

        // Median of three: after the swaps below, low <= middle <= high.
        int partNum = (b + e) / 2;

        // order low, middle and high so the middle holds the median
        if(_comp.compare(_a.elementAt(b), _a.elementAt(partNum)) > 0)
            swap(_a, b, partNum);
        if(_comp.compare(_a.elementAt(partNum), _a.elementAt(_high)) > 0)
        {
            swap(_a, partNum, e);
            if(_comp.compare(_a.elementAt(b), _a.elementAt(partNum)) > 0)
                swap(_a, b, partNum);
        }

        // Both ends already lie on the correct side of the pivot. A range of three or fewer is
        // fully sorted by the swaps above.
        b++;
        e--;

        if(b >= e)
            return;

        // The pivot value is held here, because swaps during partitioning can move it out of
        // partNum.
        Object cv = _a.elementAt(partNum);

        do
        {
            if(_comp.compare(_a.elementAt(e), cv) > 0)
            {
                e--;
            } else
            {
                while(b < e && _comp.compare(_a.elementAt(b), cv) <= 0) 
                    b++;
                if(b < e)
                {
                    swap(_a, b, e);
                    e--;
                } else
                {
                    // b is the last slot at or below the pivot. The two halves recurse on either
                    // side of it.
                    quickSort(_a, _low, b, _comp);
                    quickSort(_a, b + 1, _high, _comp);
                    return;
                }
            }
        } while(true);
    }
    
    /**
     * Simple quadratic exchange sort. Every element must be Comparable, or the casts throw
     * ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public void simpleSort(Vector vec, Comparator comp)
    {
        int endIx = vec.size() - 1;
        for (int f=0;f<endIx;f++)
        {
            for (int z=f+1;z<vec.size();z++)
            {
                if (comp.compare(
                        (Comparable)vec.elementAt(f),
                        (Comparable)vec.elementAt(z)) > 0)
                    swap(vec,f,z);
            }
        }
    }

    /**
     * Swaps two positions using setElementAt.
     */
    private static void swap(Vector _a, int _i, int _j)
    {
        Object t = _a.elementAt(_i);
        _a.setElementAt(_a.elementAt(_j), _i);
        _a.setElementAt(t, _j);
    }
}
