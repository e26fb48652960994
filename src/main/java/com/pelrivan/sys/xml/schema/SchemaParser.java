package com.pelrivan.sys.xml.schema;

/**
 * getParseTree returns null unless a subclass sets m_parseTree.
 */
public class SchemaParser {

    public CMNode getRootNode(){
      return rootNode;
    }
    public void setRootNode(CMNode node){
      rootNode=node;
    }

    public void setTargetNameSpace(String str)
    {
      targetnamespace=str;
    }
    public String getTargetNameSpace()
    {
      return targetnamespace;
    }

  public ParseTree getParseTree() {
    return m_parseTree;
  }

  protected String targetnamespace;
  protected CMNode rootNode;
  protected ParseTree m_parseTree=null;


  }
