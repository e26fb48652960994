package com.pelrivan.sys.xml.xdm;

import com.pelrivan.sys.util.Duplicatable;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.schema.XmlBaseType;
import com.pelrivan.sys.xml.util.BXDocHandler;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A sequence of XDM values that is built from document-handler events. m_seq holds the top-level
 * members, m_currValue is the open node that new events attach to (null at top level), and
 * m_currPos is the read cursor.
 */
public class XDMValueImpl implements XDMValue, BXDocHandler, Duplicatable
{
  protected boolean DEBUG = false;
  protected  Vector m_seq = null;  // Vector to hold XDMValues (atomic, node, sub-seq).
  protected XDMValue m_currValue = null;  // Points to current node/value being built.
  protected NodeManager m_nodeMgr = null;  // Allocates/De-allocates node frames.


  // State values indicating the location of the internal node pointer.
  protected static final int AT_START =   -1;
  /**
   * AT_END is distinct from AT_START and from every valid index. Once it is reached, getValue
   * returns null until the cursor is rewound.
   */
  protected static final int AT_END =     -99;


  /**
   * The value is AT_START before the first member, 0 to size-1 while on a member, and AT_END after
   * the last one.
   */
  protected int m_currPos = AT_START;  // Position of current node/value in seq.


  public XDMValueImpl ()
  {
    m_seq = new Vector();
    m_currValue = null;
    m_nodeMgr = new NormalNodeManager ();
  }


  /**
   * Nodes are taken from the manager when each event arrives. Nodes built before this call came
   * from the previous manager.
   */
  public void setNodeMgr (NodeManager nodeMgr)
  {
    m_nodeMgr = nodeMgr;
  }


  public boolean isEmpty ()
  {
    return (m_seq.size() == 0);
  }  // End of "isEmpty".


  public boolean isSingleValue ()
  {
    return ((m_seq.size() == 1) && (m_seq.elementAt(0) instanceof XDMSimpleValue));
  }  // End of "isSingleValue".


  public boolean isSingleNode ()
  {
    return ((m_seq.size() == 1) && (m_seq.elementAt(0) instanceof XDMNode));
  }  // End of "isSingleNode".


  /**
   * True only for two or more members. A single member counts as a value or a node, never as a
   * sequence.
   */
  public boolean isSequence ()
  {
    return (m_seq.size() > 1);
  }  // End of "isSequence".


  public Object duplicate()
  {
    XDMValueImpl copy;
    copy = new XDMValueImpl ();
    copyToOther (copy);
    return (copy);
  }  // End of "duplicate".


  public void copyToOther (XDMValue other)
  {
    XDMValueImpl copy;

    // The caller passes in an XDMValue.
    // Typecase this to an "XDMValueImpl", since that is the kind of XDMValue
    // that "XDMValueImpl.duplicate" passes in to us.
    if(other.getKindId() != XDMValue.XVK_SEQUENCE)
      FailUtil.assertFailure("XDMValueImpl.copyToOther:  Kind ID's do not match.");

    copy = (XDMValueImpl) other;
    // Vector.clone copies the list but not its members, so both values share the same member
    // objects afterwards. The node manager is not copied, so the copy keeps the one its own
    // constructor made.
    copy.m_seq = (Vector) m_seq.clone();

    // Make a clean open state for the "iterator".
    copy.m_currValue = null;
    copy.m_currPos = AT_START;
  }  // End of "copyToOther".


  public int compareTo (XDMValue other, byte collationId)
  {
    XDMValueImpl compImpl = null;

    if(!(other instanceof XDMValueImpl))
      return (-1);

    compImpl = (XDMValueImpl) other;
    // Sequences of different length order by length alone, without looking at members. Sizes 2 and
    // 3 give -1. A value of any other class also gives -1.
    if(m_seq.size() != compImpl.m_seq.size())
    {
      if(m_seq.size() < compImpl.m_seq.size())
        return (-1);
      return (1);
    }

    int compResult = 0;
    // Each iterator is advanced once so that it stands on its first member. Members are then
    // compared pairwise and the first nonzero result wins. Two empty sequences, or equal members
    // throughout, give 0.
    XDMIterator iter1 =  getIterator ();
    iter1.next ();
    XDMIterator iter2 =  other.getIterator ();
    iter2.next ();
    XDMValue val1 = null;
    XDMValue val2 = null;

    while((!iter1.isAtEnd ())  &&  (!iter2.isAtEnd ())  &&  (compResult == 0))
    {
      val1 = iter1.getCurrent (null,  XmlBaseType.ST_SAME,  (byte)0);
      val2 = iter2.getCurrent (null,  XmlBaseType.ST_SAME,  (byte)0);
      compResult = val1.compareTo (val2, collationId);
      iter1.next ();
      iter2.next ();
    }  // End of "while".

    return (compResult);
  }  // End of "compareTo".


  /**
   * Members are joined without a separator, so "a" and "b" give "ab". An empty sequence gives "".
   */
  public String toString ()
  {
    StringBuffer rVal = null;

    if(m_seq != null)
    {
      rVal = new StringBuffer ();
      for(int i=0;  i<m_seq.size();  ++i)
        rVal.append (((XDMValue)m_seq.elementAt(i)).toString());
      return (rVal.toString());
    }

    return (null);
  }  // End of "toString".


  public void toStringBuffer (FlexStringBuffer fsb,  boolean append)
  {
    // With append false the buffer is cleared first, so it then holds only this value's text.
    if(!append)
      fsb.clear ();

    fsb.append (toString ());
  }  // End of "toStringBuffer".


  public int getTypeId ()
  {
    return (0);
  }


  /**
   * copyToOther accepts only values reporting kind 100.
   */
  public short getKindId ()
  {
    return (XDMValue.XVK_SEQUENCE);
  }


  public void save (DataOutputStream ds)
  {
  }  // End of "save".


  public void clear ()
  {
    if(m_seq != null)
      m_seq.removeAllElements ();

    m_currPos = AT_START;
    // The cursor and the node manager are reset together with the member list.
    m_nodeMgr.reset ();
  }  // End of "clear".


  public void recycle ()
  {
  }  // End of "recycle".


  public XDMIterator getIterator ()
  {
    // Get a new iterator.
    return (new XDMIteratorImpl (this));
  }  // End of "getIterator".


  /**
   * Moves the cursor one step forward. For a sequence of two members it goes -1, 0, 1 and then
   * AT_END once it passes the last index.
   */
  private void setNextNode ()
  {
    if(m_currPos != AT_END)
      ++m_currPos;
    if(m_currPos >= m_seq.size())
      m_currPos = AT_END;
  }  // End of private "setNextNode".


  public void resetIterator ()
  {
    m_currPos = AT_START;
  }


  public void getGlobalDocId (FlexStringBuffer retBuff)
  {
    // The sequence must be non-empty and its member 0 must be a document node. Later members are
    // never examined.
    FailUtil.assertCondition(!isEmpty(),  "getGlobalDocId called on empty sequence.");

    XDMValue tmpValue = null;
    tmpValue = (XDMValue) m_seq.elementAt (0);
    
    if(tmpValue instanceof XDMDocumentNode)
    {
      // Get the document info structure.
      DocumentInfo docInfo = null;
      docInfo = ((XDMDocumentNode)tmpValue).getDocInfo ();
      
      // Create a global doc-ID serializing the document info.
      GlobalDocId.serialize (retBuff,  
			     docInfo.getDocIdType (),
			     docInfo.getCollectionName (),
			     docInfo.getDocId ());
    }
    else
    {
      System.out.println ("getGlobalDocId:  must be DocumentNode :  " +  tmpValue.toString ());
      FailUtil.assertFailure ("getGlobalDocId called on non-DocumentNode.");
    }
  }  // End of "getGlobalDocId".


  public XDMValue getFirstValue ()
  {

    // Rewinds first, so this always yields member 0, or null when empty. It leaves the cursor on
    // 0, so a following getValue with a model other than 1 returns member 1.
    resetIterator ();
    setNextNode ();

    if(m_currPos != AT_END)
      return ((XDMValue)m_seq.elementAt(m_currPos));
    return (null);
  }  // End of "getFirstValue".


  public XDMValue getValue (byte execModel,  int execOptions)
  {

    // Model 1 restarts from the first member. Any other model continues from wherever the cursor
    // stands. The method returns null once the sequence is exhausted.
    if(execModel == FIRST_VALUE)
      resetIterator ();

    setNextNode ();
    if(m_currPos != AT_END)
      return ((XDMValue)m_seq.elementAt(m_currPos));
    return (null);
  }  // End of "getValue".


  public int emitAll (int emitOptions,  byte emitFromModel,  BXDocHandler xdmBldr)
  {
    int emitRet = 1;
    XDMValue tmpVal = null;

    // Returns 5 without emitting anything once the cursor is at AT_END, for example on a second
    // emitAll. The loop stops at the first member that returns something other than 1.
    if((m_seq == null)  ||  (m_currPos == AT_END))
      return (5);

    // Emit each member in turn while the members report continuation.
    for(int i=0;  i<m_seq.size ()  &&  emitRet == 1;  ++i)
    {
      tmpVal = (XDMValue)m_seq.elementAt(i);
      emitRet = tmpVal.emitAll (emitOptions,  emitFromModel,  xdmBldr);
  }

    // Set state so that iterator is no good.
    m_currPos = AT_END;

    return (emitRet);
  }  // End of "emitAll".


  public void bxStartDocument (DocumentInfo docInfo)
  {
    XDMDocumentNode newDoc = null;

    // If we are already building a document, we don't need to add another one.
    if(m_currValue !=  null)
      return;

    if(DEBUG)
    {
     FlexStringBuffer out = docInfo.getDocURI ();
     if(out != null)
       System.out.println ("SEQ: StartDoc: " +  out.toString ());
    }

    newDoc = m_nodeMgr.getDocumentNode ();
    FailUtil.assertCondition(newDoc != null,  "Failure to get Doc node!.");
    newDoc.setDocInfo (docInfo);
    newDoc.setParent((XDMNode)m_currValue);  // Should be null.
    m_seq.addElement (newDoc);
    m_currValue = newDoc;  // Subordinate events associate with this doc.
  }  // End of "bxStartDocument".


  public void bxEndDocument ()
  {
    if(m_currValue instanceof XDMDocumentNode)
    {
      if(DEBUG)
       System.out.println (".... EndDoc.");
      // Going back to the parent, null for a root-level document, returns later events to the
      // sequence top level.
      m_currValue = ((XDMDocumentNode)m_currValue).getParent ();
    }
    else
      FailUtil.assertFailure ("bxEndDocument:  Event out of order.");
  }  // End of "bxEndDocument".


  public void bxStartElement (String name,  int nsID,  int eXSDTypeID,  int mask)
  {
    XDMElementNode newElement = null;

    // A new element becomes a child of an open element or document. Otherwise no node is open, and
    // it becomes a top-level member of the sequence.
    if((m_currValue instanceof XDMElementNode)  ||
       (m_currValue instanceof XDMDocumentNode))
    {
      // Append the child to the current node at this level.
      if(DEBUG)
      {
	boolean isDoc = m_currValue instanceof XDMDocumentNode;
	System.out.println ((isDoc ?"DOC: " : "ELEM: ") +"StartElement: "+ name);
      }

      newElement = m_nodeMgr.getElementNode ();
      FailUtil.assertCondition(newElement != null,  "Failure to get Element node!.");
      newElement.setName (name);
      newElement.setNSInfo (nsID);
      newElement.setTypeId (eXSDTypeID);
      newElement.setParent((XDMNode)m_currValue);
      ((XDMNode)m_currValue).appendChild (newElement);
      m_currValue = newElement;
    }
    else
    {
      if(DEBUG)
       System.out.println ("SEQ: StartElement: " + name);

      // The current node at this level is the root-level sequence:
      // Add this element node to the seqence.
      newElement = m_nodeMgr.getElementNode ();
      FailUtil.assertCondition(newElement != null,  "Failure to get Element node!.");
      newElement.setName (name);
      newElement.setNSInfo (nsID);
      newElement.setTypeId (eXSDTypeID);
      newElement.setParent((XDMNode)m_currValue);  // null
      m_seq.addElement (newElement);
      m_currValue = newElement;
    }
  }  // End of "bxStartElement".


  public void bxEndElement (String elemName)
  {
    if(m_currValue instanceof XDMElementNode)
    {
      if(DEBUG)
       System.out.println ("---> EndElement: " +  elemName);
      // Closing returns to the parent, which is null for a top-level element, so later events go
      // back to the sequence. The given name is not checked against the open element.
      m_currValue = ((XDMElementNode)m_currValue).getParent ();
    }
    else
      FailUtil.assertFailure ("bxEndElement:  Event out of order.");
  }  // End of "bxEndElement".


  public void bxAttribute (String attrName,
			   int nsInfo, 
			   XDMValue typedValue, 
			   FlexStringBuffer attrValue)
  {
    XDMAttributeNode newAttr = null;

    // Attributes are accepted only on an open element or at top level. Under an open document they
    // are rejected.
    if(m_currValue instanceof XDMElementNode)
    {
      // Append this attribute node to the elements attribute list.
      if(DEBUG)
      {
       System.out.println ("ELEM: Attribute: " + attrName);
      }

      newAttr = m_nodeMgr.getAttributeNode ();
      FailUtil.assertCondition(newAttr != null,  "Failure to get Attribute node!.");
      newAttr.setName (attrName);
      newAttr.setNSInfo (nsInfo);
      // Both the typed value and the text are duplicated, so the caller may reuse its objects
      // after this call.
      if(typedValue != null)
        newAttr.setData ((XDMValue)typedValue.duplicate());
      else
        newAttr.setData (null);
      newAttr.setValueText ((FlexStringBuffer)attrValue.duplicate());

      // Locate the parent element node.
      newAttr.setParent((XDMNode)m_currValue);
      ((XDMNode)m_currValue).appendChild (newAttr);
    }
    else if(m_currValue == null)
    {
      if(DEBUG)
       System.out.println ("SEQ: Attribute.");

      newAttr = m_nodeMgr.getAttributeNode ();
      FailUtil.assertCondition(newAttr != null,  "Failure to get Attribute node!.");
      newAttr.setName (attrName);
      newAttr.setNSInfo (nsInfo);
      if(typedValue != null)
        newAttr.setData ((XDMValue)typedValue.duplicate());
      else
        newAttr.setData (null);
      newAttr.setValueText ((FlexStringBuffer)attrValue.duplicate());

      newAttr.setParent((XDMNode)m_currValue);  // null.
      m_seq.addElement (newAttr);
    }
    else
      FailUtil.assertFailure ("bxAttribute:  Event out of order.");
  }  // End of "bxAttribute".


  public void bxText (FlexStringBuffer textValue)
  {
    XDMTextNode newText =  null;

    if(m_currValue instanceof XDMElementNode)
    {
      // Append this text node to the current element.
      if(DEBUG)
       System.out.println ("ELEM: Text: " + textValue.toString ());
      newText = m_nodeMgr.getTextNode ();
      FailUtil.assertCondition(newText != null,  "Failure to get Text node!.");
      newText.setBuffer (textValue);
      newText.setParent((XDMNode)m_currValue);
      ((XDMNode)m_currValue).appendChild (newText);
    }
    else if(m_currValue == null)  // Must be root-level sequence.
    {
      if(DEBUG)
       System.out.println ("SEQ: Text.");

      newText = m_nodeMgr.getTextNode ();
      FailUtil.assertCondition(newText != null,  "Failure to get Text node!.");
      newText.setBuffer (textValue);
      newText.setParent((XDMNode)m_currValue);  // null;
      m_seq.addElement (newText);
    }
    else
      FailUtil.assertFailure ("bxText:  Event out of order.");
  }  // End of "bxText".


  public void bxSimpleValue (XDMSimpleValue simpleValue)
  {
    XDMValue tmpVal = null;

    if(m_currValue instanceof XDMElementNode)
    {
      if(DEBUG)
       System.out.println ("ELEM: SimpleValue: " + " [" +  simpleValue.toString () +  "].");
      ((XDMElementNode)m_currValue).setData (simpleValue);
      // NOTE:  The value is NOT duplicated here.  This means the descendent
      // has to manage their own copy, since non of these nodes are diposed of.
    }
    else if(m_currValue == null)
    {
      if(DEBUG)
       System.out.println ("ELEM: SimpleValue: " + " [" +  simpleValue.toString () +  "].");
      // A top-level simple value is duplicated so that the sequence holds its own member.
      tmpVal = (XDMSimpleValue) simpleValue.duplicate ();
      m_seq.addElement (tmpVal);
    }
    else
      FailUtil.assertFailure ("bxSimpleValue:  Event out of order.");
  }  // End of "bxSimpleValue".


  public void bxComment (FlexStringBuffer comment)
  {
    XDMCommentNode newComment = null;

    if((m_currValue instanceof XDMElementNode)  ||
       (m_currValue instanceof XDMDocumentNode))
    {
      // Append this comment node to the current element.
      if(DEBUG)
      {
       boolean isDoc = m_currValue instanceof XDMDocumentNode;
       System.out.println ((isDoc ?"DOC: " : "ELEM: ") +"Comment: " + comment.toString ());
      }

      newComment = m_nodeMgr.getCommentNode ();
      FailUtil.assertCondition(newComment != null,  "Failure to get Comment ode!.");
      newComment.setBuffer (comment);
      newComment.setParent((XDMNode)m_currValue);
      ((XDMNode)m_currValue).appendChild (newComment);
    }
    else  // Must be root-level sequence.
    {
      if(DEBUG)
       System.out.println ("SEQ: Comment.");

      newComment = m_nodeMgr.getCommentNode ();
      FailUtil.assertCondition(newComment != null,  "Failure to get Comment node!.");
      newComment.setBuffer (comment);
      m_seq.addElement (newComment);
    }
  }  // End of "bxComment".


  public void bxProcessingInstruction (String target,  String instruction)
  {
    XDMProcessInstNode newPI = null;

    if((m_currValue instanceof XDMElementNode)  ||
       (m_currValue instanceof XDMDocumentNode))
    {
      // Append this PI to the current element.
      if(DEBUG)
      {
       boolean isDoc = m_currValue instanceof XDMDocumentNode;
       System.out.println ((isDoc ?"DOC: " : "ELEM: ") +"Processing Inst: "+target);
      }

      newPI = m_nodeMgr.getProcInstNode ();
      FailUtil.assertCondition(newPI != null,  "Failure to get PI node!.");
      newPI.setTarget (target);
      newPI.setData (instruction);
      newPI.setParent((XDMNode)m_currValue);
      ((XDMNode)m_currValue).appendChild (newPI);
    }
    else  // Must be root-level sequence.
    {
      if(DEBUG)
        System.out.println ("SEQ: Processing Inst.");

      newPI = m_nodeMgr.getProcInstNode ();
      FailUtil.assertCondition(newPI != null,  "Failure to get PI node!.");
      newPI.setTarget (target);
      newPI.setData (instruction);
      newPI.setParent((XDMNode)m_currValue);
      m_seq.addElement (newPI);
    }
  }  // End of "bxProcessingInstruction".


  public void dataSave (DataOutput out)  throws IOException
  {
    FailUtil.assertFailure ("XDMValueImpl.dataSave() NYI !");
  }  // End of "dataSave".


  public void dataLoad (DataInput in)  throws IOException
  {
    FailUtil.assertFailure ("XDMValueImpl.dataLoad() NYI !");
  }  // End of "dataLoad".


  public void close ()  throws IOException
  {
    System.out.println ("StringValue.close() NYI !!!");
  }  // End of "close".


}  // End of class "XDMValueImpl".
