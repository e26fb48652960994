package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.sys.util.Key;

/**
  * This interface abstraces a key of an Index.
  * <p>
  * @see Index
  * @see Index#createCursor
  **/
public interface IndexKey extends Key 
{

  /**
    * Sets the key to <code>value</code>.
    * If <code>index</code> is of type XSD_INT, then <value> must conform to integer
    * string representation.
    * <p>
    * @param value the index value to set.
    * @param index the index that this value belongs to. This parameter is used
    *        to set the internal key to 0 if <code>value</code> is null.
    **/
  public void setStringValue(Index index, String value);

  /**
    * Returns the key value as a string.
    * If the Index type of this key is XSD_INT, then the value is 
    * returned as an integer string representation (MININT <= x <= MAXINT). 
    * <p>
    * @return the key value as a string.
    **/
  public String getStringValue(Index index);
}
