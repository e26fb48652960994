package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.sys.util.DataStreamable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * This class is used for registering indexes to a BTree;
 * It holds whatever information necessary to reopen an index.
 * Due to its contractual DataStreamable interface, arbitrary data
 * can be transfereed and stored to a BTree.
 */

public class IndexSummary implements DataStreamable {

  /**
   * set the XPath expression that describes the index record set.
   * @param xpath String expression
   */
  void setXPath(String xpath) {
    m_xpath = xpath;
  }

  /**
    * Returns XPath string of the Index. Package private method.
    * @return XPath filter expression of this Index
    */
  String getXPath() {
    return m_xpath;
  }

  public void dataSave(DataOutput out) throws IOException {
    // The XPath is the only stored field. writeUTF limits it to 65535 bytes of modified UTF-8.
    out.writeUTF(m_xpath);
  }
  public void dataLoad(DataInput in) throws IOException {
    // Must mirror dataSave exactly, because the BTree reopens the index from these bytes.
    m_xpath = in.readUTF();
  }

  /********************* PRIVATE FIELDS *********************************/
  private String m_xpath;
}
