/*
 * Tree node for a content model: each node has a value, an id, a parent link, a children array and
 * an untyped user-data slot. The child methods rebuild the children array on each change rather
 * than keeping spare capacity, and they set the added node's parent but never clear a removed
 * one's. The typed node classes extend this one and copy these fields in their constructors.
 */
package com.pelrivan.sys.xml.schema;

public class CMNode {
  protected CMNode parent;
  /**
   * Slots stay null when addChild or insertChild gets an index past the end, and getNumChildren
   * counts those slots.
   */
  protected CMNode[] children;
  protected short id;
  protected String value;
  protected Object userData;

  public void setUserData( Object o)
  {
    userData = o;
  }
  public Object getUserData()
  {
    return userData;
  }

  public void setID(short id) {
    this.id = id;
  }

  public short getID() {
    return id;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public void setParent(CMNode parent) {
    this.parent = parent;
  }

  public CMNode getParent() {
    return parent;
  }

  /**
   * Shifts later children right, so inserting x at 1 into [a,b,c] gives [a,x,b,c]; an index at or
   * past the end instead grows the array to i+1 and leaves any gap null.
   */
  public void insertChild(CMNode node, int i) {
    if (children == null) {
      children = new CMNode[i+1];
    } else {
      if (i >= children.length) {
        CMNode[] newChildren = new CMNode[i + 1];
        System.arraycopy(children, 0, newChildren, 0, children.length);
        children = newChildren;
      } else {
        CMNode[] newChildren = new CMNode[children.length + 1];
        System.arraycopy(children, 0, newChildren, 0, i);
        System.arraycopy(children, i, newChildren, i + 1, (children.length - i));
        children = newChildren;
      }
    }
    children[i] = node;
    node.setParent(this);
  }

  /**
   * Overwrites slot i without shifting, so adding x at 1 to [a,b,c] gives [a,x,c], and b keeps its
   * parent link; an index past the end grows the array to i+1.
   */
  public void addChild(CMNode node, int i) {
    if (children == null) {
      children = new CMNode[i + 1];
    } else {
      if (i >= children.length) {
        CMNode[] newChildren = new CMNode[i + 1];
        System.arraycopy(children, 0, newChildren, 0, children.length);
        children = newChildren;
      }
    }
    children[i] = node;
    node.setParent(this);
  }

  /**
   * Appends, since getNumChildren is one past the last slot.
   */
  public void addChild(CMNode node) {
    addChild(node, getNumChildren());
  }

  /**
   * Expects a non-negative index; returns null when it is past the end, and otherwise copies the
   * remaining children into an array one shorter, e.g. removing 1 from [a,b,c,d] gives [a,c,d].
   */
  public CMNode removeChild(int removeIndex) {
    if (removeIndex >= getNumChildren()) {
      return null; //catch this at the proper level
    }
    if (children == null) {
      return null;
    }
    // The last child leaves children null rather than an empty array, which keeps firstChild
    // returning null.
    if (getNumChildren() == 1) {
      CMNode removedChild = getChild(0);
      children = null;
      return removedChild; //removeIndex is 0
    }
    CMNode removedChild = getChild(removeIndex);
    CMNode[] newChildren = new CMNode[getNumChildren() - 1];
    System.arraycopy(children, 0, newChildren, 0, removeIndex);
    System.arraycopy(children, removeIndex + 1, newChildren, removeIndex, (children.length - removeIndex - 1));
    children = newChildren;

    return removedChild;
  }

  /**
   * Matches by identity, not equality, and removes only the first occurrence.
   */
  public CMNode removeChild(CMNode node) {
    for (int i = 0; i < getNumChildren(); i++) {
      if (getChild(i) == node) {
        return removeChild(i);
      }
    }
    return null;
  }

  public CMNode getChild(int num) {
    return children[num];
  }
  public CMNode lastChild() {
    int last = getNumChildren()-1;
    if (last < 0) {
      return null;
    } else {
      return children[getNumChildren()-1];
    }
  }
  public CMNode firstChild() {
    if(children == null) {
      return null;
    } else {
      return children[0];
    }
  }

  /**
   * Returns the live array, so changes through it alter this node's children.
   */
  public CMNode[] getChildren() {
    return children;
  }

  public void setChildren(CMNode[] children) {
    this.children = children;
  }

  public int getNumChildren() {
    return (children == null) ? 0 : children.length;
  }

  public String toString() {
    return getClass().getName();
  }

  /**
   * Prints the class name and value, then recurses with one more space of indent per level.
   */
  public void dump(String prefix) {
    StringBuffer sb = new StringBuffer();
    sb.append(prefix+toString() +"::@value = '"+ value +"'");
    System.out.println(sb.toString());
    if (children != null) {
      for (int i = 0; i < children.length; i++) {
        children[i].dump(prefix + " ");
      }
    }
  }


  /**
   * Demo: after adding a to f it prints 6, removes b by index and f by identity, dumps a, c, d, e
   * and prints 4.
   */
  public static void main (String[] args) {
    CMNode root = new CMNode();
    CMNode childA = new CMNode();
    childA.setValue("a");
    CMNode childB = new CMNode();
    childB.setValue("b");
    CMNode childC = new CMNode();
    childC.setValue("c");
    CMNode childD = new CMNode();
    childD.setValue("d");
    CMNode childE = new CMNode();
    childE.setValue("e");
    CMNode childF = new CMNode();
    childF.setValue("f");

    root.addChild(childA);
    root.addChild(childB);
    root.addChild(childC);
    root.addChild(childD);
    root.addChild(childE);
    root.addChild(childF);

    System.out.println(root.getNumChildren());

    root.removeChild(1);
    root.removeChild(childF);
    root.dump("*");
    System.out.println(root.getNumChildren());
  }
  /**
   * @param nodeName The m_nodeName to set.
   */
  public void setNodeName(String nodeName) {
    m_nodeName = nodeName;
  }
  /**
   * @return Returns the m_nodeName.
   */
  public String getNodeName() {
    return m_nodeName;
  }

  /**
   * ComponentDef declares its own field with this name, which hides this one for its subclasses.
   */
  protected String m_nodeName;

}
