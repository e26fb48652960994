package com.pelrivan.sys.xml.xdm;

import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.util.BXDocHandler;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base of the node tree. Each node links to its first child, its next sibling and its parent, and
 * keeps a last-child pointer so appending costs O(1).
 */
public abstract 
    class
        XDMNode
    implements
        XDMValue,
        NodeEmitter
{
    private static final boolean        DEBUG = false;

    /*
     *  List of instantiatable node types
     */
    public static final byte    XDM_NODE = 0;
    /**
     * NORMAL codes run 1–6, and each STATE code is the matching NORMAL code plus 16, giving 17–22.
     */
    public static final byte    NORMAL_DOCUMENT_NODE = 1;
    public static final byte    NORMAL_ELEMENT_NODE = 2;
    public static final byte    NORMAL_ATTRIBUTE_NODE = 3;
    public static final byte    NORMAL_TEXT_NODE = 4;
    public static final byte    NORMAL_COMMENT_NODE = 5;
    public static final byte    NORMAL_PROCINST_NODE = 6;
    public static final byte    STATE_DOCUMENT_NODE = 17;
    public static final byte    STATE_ELEMENT_NODE = 18;
    public static final byte    STATE_ATTRIBUTE_NODE = 19;
    public static final byte    STATE_TEXT_NODE = 20;
    public static final byte    STATE_COMMENT_NODE = 21;
    public static final byte    STATE_PROCINST_NODE = 22;

    /**********************************************************************\
    *                                                                      *
    *   Member Data                                                        *
    *                                                                      *
    \**********************************************************************/
    protected XDMNode           m_child = null;
    protected XDMNode           m_lastChild = null;
    protected XDMNode           m_sibling = null;
    protected XDMNode           m_parent = null;
    protected short             m_nodeId = 0;
    protected byte              m_nodeType = 0;


    /**********************************************************************\
    *                                                                      *
    *   Constructor                                                        *
    *                                                                      *
    \**********************************************************************/
    public 
    XDMNode()
    {
        // Every node, including each duplicate, draws a fresh id at construction.
        m_nodeId = XDMUtil.createUniqueNodeId();
    }



    /**********************************************************************\
    *                                                                      *
    *   Methods                                                            *
    *                                                                      *
    \**********************************************************************/

    /**
     *      Returns the unique node Id of this node
     */
    public short
    getNodeId()
    {
        return m_nodeId;
    }

    /**
     *      Sets the node type the node represents. Search above for a list
     *      of standard types.
     */
    public void
    setNodeType(
        byte        aType )
    {
        m_nodeType = aType;
    }

    /**
     *      Returns the node type the node represents. Search above for a
     *      list of standard types.
     */
    public byte
    getNodeType()
    {
        return m_nodeType;
    }

    /**
     *      Set the parent to aNode.
     */
    public void
    setParent(
        XDMNode             aNode )
    {
        m_parent = aNode;
    }

    /**
     *      Returns the parent of this node
     */
    public XDMNode
    getParent()
    {
        return m_parent;
    }

    /**
     *      Returns the child of this node
     */
    public XDMNode
    getChild()
    {
        return m_child;
    }

    /**
     *      Sets the child of this node to aNode. Note that the child is
     *      not inserted into any existing sibling linkss. It is assumed
     *      that the parent node is empty.
     */
    public void
    setChild(
        XDMNode             aNode )
    {
        // aNode must not be null. m_lastChild and existing sibling links are left untouched, so
        // this assumes an empty node.
        m_child = aNode;
        m_child.m_parent = this;
    }

    /**
     *      Inserts the node aNode as the first child of this node.
     */
    public void
    insertFirstChild(
        XDMNode             aNode )
    {
        XDMNode             child;

        if( m_child == null )
        {
            // The only child of a node is also its last child.
            m_child = aNode;
            m_lastChild = aNode;
        }
        else
        {
            child = m_child;
            m_child = aNode;
            m_child.m_sibling = child;
        }
        aNode.setParent( this );
    }

    /**
     *      Appends the node aNode to the last child of this node.
     */
    public void
    appendChild(
        XDMNode             aNode )
    {
        // Relies on m_lastChild being accurate for a non-empty node.
        if( m_child == null )
        {
            m_child = aNode;
        }
        else
        {
            // setSibling also makes aNode the parent's last child. The assignment below covers the
            // empty case as well.
            m_lastChild.setSibling( aNode );
        }
        m_lastChild = aNode;
        aNode.setParent( this );
    }

    /**
     *      Removes this node from its parent
     */
    public void
    removeNode()
    {
        // The node must have a parent, because getParent() is dereferenced directly.
        getParent().removeNode( this );
    }

    /**
     *      Removes aNode from the children of this node
     */
    public void
    removeNode(
        XDMNode         aNode )
    {
        // aNode must be a child of this node. A non-first child is found by scanning from the
        // first child, which is O(n). On return, aNode has no parent and no sibling.
        XDMNode         prevSibling = null;

        if( m_child == aNode )
        {
            // Then we were first
            m_child = aNode.getSibling();
        }
        else
        {
            prevSibling = aNode.getPrevSibling();
            FailUtil.internalAssert(
                    prevSibling != null,
                    "removeNode error:  prevSibling is null" );
            prevSibling.m_sibling = aNode.getSibling();
        }
        if( m_lastChild == aNode )
        {
            // If the previous is NULL, then we have no tree
            m_lastChild = prevSibling;
        }
        aNode.setParent( null );
        aNode.setSibling( null );
    }

    /**
     *      Returns the previous sibling of this node. It will return NULL
     *      if we are the first child.
     */
    public XDMNode
    getPrevSibling()
    {
        // The node must have a parent. Returns null when this is the first child or is not found
        // among the parent's children.
        XDMNode             sib = getParent().getChild();

        if( sib == this )
            return null;

        XDMNode             result = null;

        while( sib != null )
        {
            if( sib.getSibling() == this )
            {
                result = sib;
                break;
            }
            sib = sib.getSibling();
        }

        return result;
    }

    /**
     *      Returns the sibling of this node. It will return NULL if we
     *      are the last sibling.
     */
    public XDMNode
    getSibling()
    {
        return m_sibling;
    }

    /**
     *      Inserts aNode after this node as a sibling
     */
    public void
    setSibling(
        XDMNode             aNode )
    {
        // Besides linking, aNode adopts this node's parent and becomes that parent's last child,
        // so this assumes appending at the end. A non-null aNode requires m_parent to be set.
        // aNode's own sibling chain is not followed.
        m_sibling = aNode;
        if( aNode != null )
        {
            m_sibling.m_parent = m_parent;

            // Very important!  Link in the parents last child!
            m_parent.m_lastChild = aNode;
        }
    }


    /**********************************************************************\
    *                                                                      *
    *   XDMValue Interface Implementation                                  *
    *                                                                      *
    \**********************************************************************/
    /**
     *  Returns a number less than, equal to, or greater than 0,
     *  depending on whether the value in self is less than, equal to,
     *  or greater than the value in the XDM sequence.
     */
    public int
    compareTo(
        XDMValue    aSeq,
        byte        aOptions )
    {
        // Base nodes never compare equal to anything.
        return -1;
    }

    /**
     * Returns this object in the form of a simple string.
     */
    public String
    toString()
    {
        return "XDMNode";
    }

    /**
     * Returns this object represented in the supplied buffer.
     */
    public void
    toStringBuffer(
        FlexStringBuffer        aBuffer,
        boolean                 aAppend )
    {
        if( aAppend == false )
        {
            aBuffer.clear();
        }
        aBuffer.append( "XDMNode" );
    }


    /**
     * Cracks out the XDM type id of this object.
     */
    public int
    getTypeId()
    {
        return 0;
    }

    /**
     *      Returns the kind ID (XDMContent, XDMNode, XDMValue, XDMNumeric, etc).
     *
     *      Refer to XDMValue for a list.
     */
    public short
    getKindId()
    {
        return XDMValue.XVK_XDMNODE;
    }

    public void
    save(
            DataOutputStream aDOStrm )
    {
    }

    public void
    clear()
    {
        // Only this node's links are dropped. Parent, children and siblings may still point at it.
        m_child = null;
        m_lastChild = null;
        m_sibling = null;
        m_parent = null;
    }

    public void
    recycle()
    {
    }

    /**
     * Returns an iterator (if applicable).
     */
    public XDMIterator
    getIterator()
    {
        return null;
    }

    /**
     * Returns the first XDM instance of this value -- if it is an XDMValueImpl.
     */
    public XDMValue
    getFirstValue()
    {
        return null;
    }

    public XDMValue
    getValue(
        final byte      aPhase )
    {
        return null;
    }

    public abstract XDMValue
    getValue(
        final byte      aPhase,
        final int       aFlags );


    /**********************************************************************\
    *                                                                      *
    *   XDMValue Interface Implementation                                  *
    *                                                                      *
    \**********************************************************************/
    public abstract void copyToOther(XDMValue aNode);

    public abstract Object duplicate();


    public int
    emitAll(
        final   int     aFlags,
        final   byte    aOptions,
                BXDocHandler aDocHandler )
    {
        return 1;
    }

    public boolean
    emitStart(
        BXDocHandler    aDocHandler )
    {
        return true;
    }

    public boolean
    emitEnd()
    {
        return true;
    }




    /**
     * Unknown codes return an error text rather than null.
     */
    public static String
    getNodeName(
        short           aNodeType )
    {
        String          result = null;

        switch(aNodeType)
        {
            case NORMAL_DOCUMENT_NODE:
                result = "NORMAL_DOCUMENT_NODE";
                break;
            case NORMAL_ELEMENT_NODE:
                result = "NORMAL_ELEMENT_NODE";
                break;
            case NORMAL_ATTRIBUTE_NODE:
                result = "NORMAL_ATTRIBUTE_NODE";
                break;
            case NORMAL_TEXT_NODE:
                result = "NORMAL_TEXT_NODE";
                break;
            case NORMAL_COMMENT_NODE:
                result = "NORMAL_COMMENT_NODE";
                break;
            case NORMAL_PROCINST_NODE:
                result = "NORMAL_PROCINST_NODE";
                break;
            case STATE_DOCUMENT_NODE:
                result = "STATE_DOCUMENT_NODE";
                break;
            case STATE_ELEMENT_NODE:
                result = "STATE_ELEMENT_NODE";
                break;
            case STATE_ATTRIBUTE_NODE:
                result = "STATE_ATTRIBUTE_NODE";
                break;
            case STATE_TEXT_NODE:
                result = "STATE_TEXT_NODE";
                break;
            case STATE_COMMENT_NODE:
                result = "STATE_COMMENT_NODE";
                break;
            case STATE_PROCINST_NODE:
                result = "STATE_PROCINST_NODE";
                break;
            default:
                result = "ERROR -- Unknown node type.";
                break;
        }

        return result;
    }

    //
    //  save and load data  -- these methods are called for derived
    //      classes to save and load themself to disk...
    //
    public void
    dataSave(
            DataOutput          aDOStrm )
        throws
            IOException
    {
        // Derived classes that are saved or loaded must override both dataSave and dataLoad.
        FailUtil.assertFailure( "XDMNode: Derived class has not implmented dataSave() !" );
    }

    public void
    dataLoad(
            DataInput          aDIStrm )
        throws
            IOException
    {
        FailUtil.assertFailure( "XDMNode: Derived class has not implmented dataLoad() !" );
    }

    public void
    close()
        throws
            IOException
    {
        System.out.println( "xDMNode.close() NYI !!!" );
    }

    /**
     * Writes a boolean flag, then the child; then another flag, then the sibling. loadChildren
     * reads an int type id after each true flag, so each node's dataSave must write that id first.
     * A chain of N siblings nests N calls deep.
     */
    protected void
    saveChildren(
            DataOutput          aDOStrm )
        throws
            IOException
    {
        if( m_child != null )
        {
            aDOStrm.writeBoolean( true );
            m_child.dataSave( aDOStrm );
        }
        else
            aDOStrm.writeBoolean( false );

        if( m_sibling != null )
        {
            aDOStrm.writeBoolean( true );
            m_sibling.dataSave( aDOStrm );
        }
        else
            aDOStrm.writeBoolean( false );
    }

    protected void
    loadChildren(
            DataInput          aDIStrm )
        throws
            IOException
    {
        XDMValue        value;

        if( aDIStrm.readBoolean() ) // we have a child node?
        {
            value = XDMNodeFactory.createNode( aDIStrm.readInt() );
            // The child is linked before its dataLoad so that it already has a parent when its own
            // loadChildren calls setSibling, which dereferences m_parent.
            setChild( (XDMNode)value );
            m_lastChild = (XDMNode)value;
            value.dataLoad( aDIStrm );
        }

        if( aDIStrm.readBoolean() ) // do we have a sibling?
        {
            value = XDMNodeFactory.createNode( aDIStrm.readInt() );
            // Needs m_parent on this node. setSibling then gives the sibling the same parent
            // before the sibling loads its own chain.
            setSibling( (XDMNode) value );
            value.dataLoad( aDIStrm );
        }
    }

    /**
     * Copies this node together with its whole child subtree and all of its following siblings.
     * Parent and last-child links are then rebuilt on the copy.
     */
    public XDMNode
    duplicateTree()
    {
        XDMNode     node = treeCopy();

        fixUpNodeTree(node);

        return node;
    }

    private XDMNode
    treeCopy()
    {
        XDMNode             child = null;
        XDMNode             sibling  = null;

        if( m_child != null )
            child = m_child.duplicateTree();
        if( m_sibling != null )
            sibling = m_sibling.duplicateTree();

        // We must duplicate the current node
        // AFTER we duplicate the children and sibling...
        XDMNode             current = (XDMNode) duplicate();
        current.m_child = child;
        current.m_sibling = sibling;

        return current;
    }

    /**
     * Last-child pointers settle by overwriting. For children A, B, C: aNode.m_lastChild is set to
     * A, then A's pass sets it to B, then B's pass sets it to C.
     */
    private void
    fixUpNodeTree(
            XDMNode aNode )
    {
        XDMNode         child;
        XDMNode         sibling;

        if( aNode == null )
            return;

        child = aNode.m_child;
        sibling = aNode.m_sibling;

        if( child != null )
        {
            child.m_parent = aNode;
            aNode.m_lastChild = child;
            fixUpNodeTree( child );
        }
        if( sibling != null )
        {
            if( aNode.m_parent != null )
                aNode.m_parent.m_lastChild = sibling;
            sibling.m_parent = aNode.m_parent;
            fixUpNodeTree( sibling );
        }
    }


    /**
     * Indent buffer shared by all dumpTree calls, because it is static.
     */
    static StringBuffer     m_indent = new StringBuffer();

    private void
    dumpTree(
            XDMNode aNode)
    {
        XDMValue        value;

        System.out.println( m_indent.toString() + aNode.toString());

        if( aNode.m_parent != null )
        {
            value = aNode.m_parent;
            System.out.println( m_indent.toString() + "\t" + "--> Parent:\t" + value.toString() );
        }
        if( aNode.m_child != null )
        {
            value = aNode.m_child;
            System.out.println( m_indent.toString() + "\t" + "--> Child:\t" + value.toString() );
        }
        if( aNode.m_sibling != null )
        {
            value = aNode.m_sibling;
            System.out.println( m_indent.toString() + "\t" + "--> Sibling:\t" + value.toString() );
        }
        if( aNode.m_lastChild != null )
        {
            value = aNode.m_lastChild;
            System.out.println( m_indent.toString() + "\t" + "--> L.Child:\t" + value.toString() );
        }

        if( aNode.m_child != null )
        {
            // The indent grows by three spaces per child level and shrinks back after that
            // subtree, never below zero.
            m_indent.append( "   " );
            dumpTree( aNode.m_child );

            int len = m_indent.length();
            if( len >= 3 )
            {
                len -= 3;
            }
            else
                len = 0;
            m_indent.setLength(len);
        }
        if( aNode.m_sibling != null )
            dumpTree( aNode.m_sibling );
    }
    
}
