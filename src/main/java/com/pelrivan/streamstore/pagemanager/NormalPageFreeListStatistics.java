/*
 * Holds one snapshot of free normal page counts, filled by NormalPageFreeList.takeASnapShot. It
 * prints them either as console lines or as a two-column table on an HtmlOutputStream.
 */
package com.pelrivan.streamstore.pagemanager;

import com.pelrivan.sys.util.HtmlOutputStream;

import java.io.Serializable;

public class NormalPageFreeListStatistics implements Statistics, Serializable {
    /**
     * Prints the total first, then free space, then one line per category from 4K to 1M.
     */
    public void show() {

        System.out.println("~  NormalPageFreeList Statistics ------------------------");


        // for the NormalPages
        System.out.println(" The total amount of  Free Pages is " + m_numNormalFreePages);
        System.out.println(" The total amount of Internal Noraml Free Space is " + m_totalInternalNormalFreeSpace);
        System.out.println(" The total amount of 4K Pages is " + m_num4KFreePages);
        System.out.println(" The total amount of 16K Pages is " + m_num16KFreePages);
        System.out.println(" The total amount of 64k Pages is " + m_num64KFreePages);
        System.out.println(" The total amount of 256K Pages is " + m_num256KFreePages);
        System.out.println(" The total amount of 1M Pages is " + m_num1MFreePages);
    }

    public void show(HtmlOutputStream pw) throws Exception {

        // One two-element array is reused for the header and every row, and is rewritten before
        // each writeTableRow call.
        String rowA[] = new String[2];
        rowA[0] = "Item";
        rowA[1] = "Count";
        // The table opens with an Item/Count header and must be closed by writeTableEnd after the
        // last row.
        pw.writeTableBegin("NormalPageFreeListStatistics", rowA);

        // for the NormalPages
        rowA[0] = " The total amount of  Free Pages is ";
        rowA[1] = Integer.toString(m_numNormalFreePages);
        pw.writeTableRow(rowA);

        rowA[0] = " The total amount of Internal Noraml Free Space is ";
        rowA[1] = Integer.toString(m_totalInternalNormalFreeSpace);
        pw.writeTableRow(rowA);


        rowA[0] = " The total amount of 4K Free Pages is ";
        rowA[1] = Integer.toString(m_num4KFreePages);
        pw.writeTableRow(rowA);

        rowA[0] = " The total amount of 16K Free Pages is ";
        rowA[1] = Integer.toString(m_num16KFreePages);
        pw.writeTableRow(rowA);

        rowA[0] = " The total amount of 64k Free Pages is ";
        rowA[1] = Integer.toString(m_num64KFreePages);
        pw.writeTableRow(rowA);

        rowA[0] = " The total amount of 256K Free Pages is ";
        rowA[1] = Integer.toString(m_num256KFreePages);
        pw.writeTableRow(rowA);

        rowA[0] = " The total amount of 1M Free Pages is ";
        rowA[1] = Integer.toString(m_num1MFreePages);
        pw.writeTableRow(rowA);


        pw.writeTableEnd();
    }

    /**
     * No consistency rule is checked; the result is true for any field values.
     */
    public boolean checkConstraint() {
        return true;
    }


    //--Data----------------------------------------------
    public int m_numNormalFreePages;

    /**
     * Sum over categories of page size times free count.
     */
    public int m_totalInternalNormalFreeSpace;
    public int m_num4KFreePages;
    public int m_num16KFreePages;
    public int m_num64KFreePages;
    public int m_num256KFreePages;
    public int m_num1MFreePages;


}
