package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.streamstore.StreamRecord;

import java.io.IOException;

/**
  * This class represents the general information of an Index
  * of a root tree.
  **/
public class IndexImpl {

  /******************** PUBLIC METHODS *************************/

  /** 
   * Returns XPath string of the Index.
   * <p>
   * @return XPath filter expression of this Index
   */
  public String getXPath() {
    // The XPath is kept in the IndexSummary, so it is saved and loaded together with the BTree
    // registration.
    return m_indexSummary.getXPath(); 
  }


  /**
    * Returns parse tree of xpath
    **/
  public Object getParseTree() {
    // m_parseTree is private and is never assigned in this class, so this always returns null.
    if (m_parseTree==null) {
      // the xpath is not parsed yet, so the tree stays null
    }
    return m_parseTree;
  }
    


  /******************** PACKAGE METHODS ****************************/


  IndexImpl(RootImpl rootImpl) {
    m_rootImpl = rootImpl;
    // The name and XPath stay unset until load fills them from a stored record.
    m_indexSummary = new IndexSummary();
  }


  IndexImpl(RootImpl rootImpl, String name, String xpath) {
    m_rootImpl = rootImpl;
    m_name = name;
    m_indexSummary = new IndexSummary();
    m_indexSummary.setXPath(xpath);
  }


  //  package-visible method for StreamRecord serializing
  //
  void save(StreamRecord out) throws java.io.IOException {
    // The name comes first and the summary second. load must read them back in this same order.
    out.writeUTF(m_name);
    m_indexSummary.dataSave(out);
  }


  //  package-visible method for StreamRecord deserializing
  //
  void load(StreamRecord in) throws java.io.IOException {
    // Reads in the order save wrote.
    m_name = in.readUTF();
    m_indexSummary.dataLoad(in);
  }

  
  /**
    * Returns name of this index within its root.
    * @return Index name of this index
    **/
  String getName() {
    return m_name;
  }

  IndexSummary getIndexSummary() {
    return m_indexSummary;
  }

  /******************** FIELDS ****************************/

  private RootImpl m_rootImpl;
  private String m_name;


  private IndexSummary m_indexSummary;

  private Object m_parseTree = null;
}
