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

    private static void quickSort(Vector vec, int low, int high, Comparator comp)
    {

        int left = low;
        int right = high;

        if(left >= right)
            return;

        // Median of three: after the swaps below, low <= middle <= high.
        int mid = (left + right) / 2;

        // order low, middle and high so the middle holds the median
        if(comp.compare(vec.elementAt(left), vec.elementAt(mid)) > 0)
            swap(vec, left, mid);
        if(comp.compare(vec.elementAt(mid), vec.elementAt(high)) > 0)
        {
            swap(vec, mid, right);
            if(comp.compare(vec.elementAt(left), vec.elementAt(mid)) > 0)
                swap(vec, left, mid);
        }

        // Both ends already lie on the correct side of the pivot. A range of three or fewer is
        // fully sorted by the swaps above.
        left++;
        right--;

        if(left >= right)
            return;

        // The pivot value is held here, because swaps during partitioning can move it out of
        // mid.
        Object pivot = vec.elementAt(mid);

        do
        {
            if(comp.compare(vec.elementAt(right), pivot) > 0)
            {
                right--;
            } else
            {
                while(left < right && comp.compare(vec.elementAt(left), pivot) <= 0) 
                    left++;
                if(left < right)
                {
                    swap(vec, left, right);
                    right--;
                } else
                {
                    // left is the last slot at or below the pivot. The two halves recurse on either
                    // side of it.
                    quickSort(vec, low, left, comp);
                    quickSort(vec, left + 1, high, comp);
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
