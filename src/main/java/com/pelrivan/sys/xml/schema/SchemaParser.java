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

  /**
   * Points each ElementRef, GroupRef and AttributeRef under node at the root's global definition
   * of the same kind and name. A reference with no such definition is left unresolved.
   */
  protected void resolveRefs(CMNode node) {
    for (int i = 0; i < node.getNumChildren(); i++) {
      resolveRefs(node.getChild(i));
    }
    for (int i = 0; i < rootNode.getNumChildren(); i++) {
      CMNode def = rootNode.getChild(i);
      if (!def.getValue().equals(node.getValue())) {
        continue;
      }
      if (node instanceof ElementRef && def instanceof GlobalElementDef) {
        ((ElementRef) node).setGlobalElementDef((GlobalElementDef) def);
      } else if (node instanceof GroupRef && def instanceof GlobalGroupDef) {
        ((GroupRef) node).setGlobalGroupDef((GlobalGroupDef) def);
      } else if (node instanceof AttributeRef && def instanceof GlobalAttributeDef) {
        ((AttributeRef) node).setGlobalAttributeDef((GlobalAttributeDef) def);
      }
    }
  }

  protected String targetnamespace;
  protected CMNode rootNode;
  protected ParseTree m_parseTree=null;


  }
