package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.sys.util.DataIOStream;
import com.pelrivan.sys.util.FlexStringBuffer;

import java.util.Vector;

/** The Server side of ResultSet for network to process.
  * The JDBC ResultSet can inherit from this and call this
  * methods directly to process the data.
*/
public interface ServerResultSet
{


    /** Gets all the options from a QueryPlan into a vector and returns it.
    */
    public Vector                getOptIndexes();

    /** Go to just before the first row in the ResultSet call nextGetValue
      * to get the actual data.
      * @exception XDBException.
      */
    public void         beforeFirst() throws XDBException;

    /** Gets the next value into the FlexStringBuffer. Returns false when no more.
      * Call this instead of next and then getting the value out of the row.
      * Call methods to get the options first, then call beforeFirst, then keep calling
      * this method till it has no more rows.
      * @param value is the FlexStringBuffer to place the value into.
      * @param binary is true if the output should be binary format, otherwise XML.
      * @return false is no more rows.
      */
    public boolean      fsbGetNextValue(FlexStringBuffer value, boolean binary)
                                                                throws XDBException;

    /** Same as fsbGetNextValue just does it in a compressed
      * format.
      */
    public boolean      getNextCompressedValue(DataIOStream value, boolean binary)
                                                                throws XDBException;

}
