package com.pelrivan.streamstore;

/**
 * This class holds whatever information I need to pass from currently
 * executing function to called function.
 */
public class BTreeInfo {

    /** Constructor. */
    public BTreeInfo() {
        // Use defaults
    }

    /** Initializer. */
    public void init() {
        // Resets every counter so one instance can be reused for another pass. bDepthSet false
        // lets the next pass record the depth afresh.
        nodeCount = 0;
        usedSpace = 0;
        recordSpace = 0;
        treeDepth = 0;
        bDepthSet = false;
    }

    /**
     * Display me.
     *
     * @return String representing this object
     */
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        // Starts with the Object.toString text, which holds the class name and hash code.
        stringBuffer.append(super.toString());
        stringBuffer.append(": [");
        stringBuffer.append("nodeCount = ").append(nodeCount).append(", ");
        stringBuffer.append("usedSpace = ").append(usedSpace).append(", ");
        stringBuffer.append("recordSpace = ").append(recordSpace).append(", ");
        stringBuffer.append("treeDepth = ").append(treeDepth).append(", ");
        stringBuffer.append("bDepthSet = ").append(bDepthSet).append("]");
        return stringBuffer.toString();
    }

    /**
     * Get the field name headings for this class.
     *
     * @return String[] a 1-dimension array representing headings
     */
    public String[] getHeader() {
        // The order must match getRow column for column.
        String[] header = new String[] {
                "nodeCount",
                "usedSpace",
                "recordSpace",
                "treeDepth",
                "bDepthSet"
        };
        return header;
    }

    /**
     * Get the row associated with this object.
     *
     * @return String[] a 1-dimension array of the row
     */
    public String[] getRow() {
        // Values follow the order of getHeader. For example, nodeCount 12 becomes "12" and
        // bDepthSet false becomes "false".
        String[] row =
                new String[] {
                        new StringBuffer().append(nodeCount).append("").toString(),
                        new StringBuffer().append(usedSpace).append("").toString(),
                        new StringBuffer().append(recordSpace).append("").toString(),
                        new StringBuffer().append(treeDepth).append("").toString(),
                        new StringBuffer().append(bDepthSet).append("").toString()
                };
        return row;
    }

    /** Number of nodes in BTree. */
    public int nodeCount = 0;

    /** Number of used bytes-- this excludes free space. */
    public int usedSpace = 0;

    /** Number of bytes used for records. */
    public int recordSpace = 0;

    /** Should coincide with level info from each node below the root. */
    public int treeDepth = 0;

    /** Is depth set or not. */
    public boolean bDepthSet = false;
}
