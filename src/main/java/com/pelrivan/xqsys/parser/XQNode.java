/*
 * Tree node used by the parser, holding an integer kind id from ParserTreeConstants, an optional
 * string value, an arbitrary data object, a parent link and a child array. The child array is
 * sized exactly to the highest index written, so its length is the child count and any gaps stay
 * null. appendChild, setNumChildren and removeChild each reallocate the array. The sibling helpers
 * work through the parent's child array, and dump prints the subtree using the names from
 * toString.
 */
package com.pelrivan.xqsys.parser;

/**
 * This is a Node implementation for use by the XQParser,
 * supporting deeper trees with easy walking of
 * parent/children relationships.
 */
public class XQNode implements Node
{
	/** Tag value for this node. */
	protected int m_id;

	/** The value. */
	protected String value;

	/** The parent. */
	protected Node parent;

	/** The children. */
	protected Node[] children;

  /** Arbitrary data. */
  protected Object data; 
  
  public XQNode() {
  }
  
  public XQNode(int id)
  {
    this.m_id = id;
  }

  public void	jjtOpen() { }

  public void	jjtClose() { }


  /** Sets the parent of this node. */
  public void	jjtSetParent(Node parent) {
	this.parent = parent;
  }
  
  /** Returns the Node parent of this. */
  public Node	jjtGetParent() {
      return parent;
  }

  public XQNode getParent() {
	return (XQNode)parent;
  }

  public Node	jjtGetChild(int index) {
      return children[index];
  }

  /**
   * Grows the array only to i + 1 slots, copying the old entries. For example, adding at index 2
   * to a childless node gives length 3 with slots 0 and 1 null, and those nulls still count in
   * getNumChildren.
   */
  public void	jjtAddChild(Node n, int i) {
	if (children == null) {
	    children = new Node[i + 1];
	  } else if (i >= children.length) {
	    Node c[] = new Node[i + 1];
	    System.arraycopy(children, 0, c, 0, children.length);
	    children = c;
	  }
	  children[i] = n;
  }

  public void	setValue(String value) {
      this.value = value;
  }

  public String	getValue() {
      return value;
  }

  public int	getID() {
      return m_id;
  }

  public void setID(int id){
    m_id=id;
  }

  public void	setData(Object data) {
      this.data = data;
  }

  public Object	getData() {
      return data;
  }

  public void	appendChild(XQNode n) {
	// Appends at the current length and sets the parent field directly instead of calling
	// jjtSetParent.
	jjtAddChild(n, jjtGetNumChildren());
	n.parent = this;
  }

  public void setSibling(XQNode sibling){
    if (this.parent != null){
      ((XQNode)this.parent).appendChild(sibling);
    }
  }

  /** Returns the node following 'this' in its parent's children, or null. */
  public XQNode getSibling(){
    if (this.parent == null) return null;
    XQNode parent = (XQNode)this.parent;
    int numChildren = parent.getNumChildren();
    XQNode sibling = null;
    int i =0;
    for (i=0; i<numChildren ; i++){
      if ((this == parent.getChild(i)) 
          && ((i+1)< numChildren)){
        sibling = parent.getChild(i+1);
      }
    }
    return sibling;
  }

  public void removeSibling(XQNode sibling){
    if (this.parent == null) return ;
    XQNode parent = (XQNode)this.parent;
    int numChildren = parent.getNumChildren();
    int i =0;
    for (i=0; i<numChildren ; i++){
      if (sibling == parent.getChild(i)) {
        parent.removeChild(i);
      }
    }
  }

  public void removeChild(int index){
    if (index >= children.length) return;
    int count = children.length;
    // Builds a new array one slot shorter by copying the entries before and after index. The
    // removed node keeps its parent link.
    Node[] nd = new Node[count - 1];
    System.arraycopy(children, 0, nd, 0, index);
    int residue = (count-index -1);
    if (residue > 0)
      System.arraycopy(children, index + 1, nd, index, residue);
    children =nd;
  }

  public void setChild(int index, XQNode child){
    children[index] = child;
  }

  public XQNode getChild(int index){
    // Returns null for out-of-range indexes and childless nodes instead of throwing, unlike
    // jjtGetChild.
    return (((children != null ) && (index < children.length)) ?
            (XQNode)children[index]: null);
  }

/** Set number of children. */
  public void setNumChildren(int i) {
  	// Keeps only the first i children. ParserUtil.clearNodeChildren nulls the tail first and then
  	// calls this.
  	Node c[] = new Node[i];
    if (children != null)
      System.arraycopy(children, 0, c, 0, i);
    children = c;
  }

  /** 
   * Get number of children. 
   */
  public int jjtGetNumChildren() {
	if (children == null)	return 0;
    return children.length;
  }

  public int getNumChildren()
  {
    return jjtGetNumChildren();
  }

  public String toString() {
    // Ids 1000 to 1002 lie outside jjtNodeName and get fixed names here; every other id indexes
    // the table directly.
    switch (m_id){
    case 1000:
      return "LikeLiteral";
    case 1001:
      return "LikeOp";
    case 1002:
      return "MatchString";
    default:
	return ParserTreeConstants.jjtNodeName[m_id];
    }
  }

  public String toString(String prefix) { return prefix +toString(); }

  public void dump(String prefix) {
    StringBuffer sb = new StringBuffer(toString(prefix));

    // The value is shown only when it has non-whitespace text. Children print one space deeper,
    // and null slots are skipped.
    if ((value != null) && (value.trim().length() > 0)) 
	sb.append("::@value = '" + value + "'");
    System.out.println(sb.toString());
    if (children != null) {
      for (int i = 0; i < children.length; ++i) {
        XQNode n = (XQNode)children[i];
        if (n != null) {
          n.dump(prefix + " ");
        }
      }
    }
  }

}
