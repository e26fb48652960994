/*
 * Models an element in the XDM tree: a name buffer, namespace info, a type id and an optional
 * typed value, kept beside the child links inherited from XDMNode. When no typed value is set,
 * getData and compareTo fall back to the element's string value. getStringValue collects that
 * value through XDMUtil.traverseNodeTree, with the CollectText callback appending each text node.
 * emitAll stores the document handler, selects all nodes and walks the subtree depth first,
 * calling emitStart on each node, then its children and their siblings, then emitEnd. getValue
 * hands out the value once per pass, with m_bReadyToEmit recording whether the current pass has
 * already returned it.
 */
package com.pelrivan.sys.xml.xdm;

import com.pelrivan.sys.util.Duplicatable;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.util.BXDocHandler;

import java.io.DataOutputStream;

public abstract 
    class
        XDMElementNode
    extends
        XDMNode
    implements
        Duplicatable
{
    /**********************************************************************\
    *                                                                      *
    *   Member Data                                                        *
    *                                                                      *
    \**********************************************************************/
    protected FlexStringBuffer      m_name = new FlexStringBuffer();
    /**
     * Namespace info and type id are passed unchanged to bxStartElement in emitStart, and clear()
     * sets both back to 0.
     */
    protected int                   m_nsInfo = 0;
    protected int                   m_typeId = 0;

    /**
     * Optional typed value. When it is null, getData and compareTo use the subtree text instead.
     * When it is a simple value, emitStart sends it and traverse skips the text children.
     */
    protected XDMValue              m_data = null;

    /**
     * Set by emitAll and emitStart. emitEnd writes to this handler, so emitStart must run on a
     * node before its emitEnd.
     */
    protected BXDocHandler          m_docHandler = null;
    /**
     * Selection mask read by traverse. emitAll sets it to XUN_ALLNODES, which makes every node
     * pass the selection test.
     */
    protected byte                  m_nodeMask = 0;
    /**
     * True while the current getValue pass has not yet returned a value; a FIRST_VALUE phase sets
     * it back to true.
     */
    protected boolean               m_bReadyToEmit = true;



    /**********************************************************************\
    *                                                                      *
    *   Constructor                                                        *
    *                                                                      *
    \**********************************************************************/
    public
    XDMElementNode()
    {
    }



    /**********************************************************************\
    *                                                                      *
    *   Methods                                                            *
    *                                                                      *
    \**********************************************************************/
    public void
    setName(
        String      aData )
    {
        // Appends to the existing name rather than replacing it, so setName("a") followed by
        // setName("b") reads back as "ab" unless clear() runs in between.
        m_name.append( aData );
    }

    public String
    getName()
    {
        return m_name.toString();
    }

    public void
    setNSInfo(
        final int   aNSInfo )
    {
        m_nsInfo = aNSInfo;
    }

    public int
    getNSInfo()
    {
        return m_nsInfo;
    }

     public void
    setTypeId(
        final int       aTypeId )
    {
        m_typeId = aTypeId;
    }

    public void
    setData(
        final XDMValue  aValue )
    {
        m_data = aValue;
    }

    public boolean
    hasData()
    {
        return m_data != null;
    }

    public XDMValue
    getData()
    {
        // Without a typed value, a new StringValue is built from the subtree text on every call,
        // so two calls return separate objects with equal content.
        if( m_data == null )
        {
            FlexStringBuffer    buffer = new FlexStringBuffer();

            getStringValue( buffer);

            return new StringValue( buffer );
        }
        return m_data;
    }

    private void
    getText(
        FlexStringBuffer        aStrBuff )
    {
        // Looks only at direct children, not deeper descendants, and takes getLength() characters
        // from each text node's buffer.
        XDMNode     child = m_child;

        while( child != null )
        {
            if( child.getKindId() == XDMValue.XVK_TEXTNODE )
            {
                XDMTextNode node = (XDMTextNode) child;
                aStrBuff.append( node.getBuffer().toCharArray(), 0, node.getLength() );
            }
            child = child.getSibling();
        }
    }

    /**
     * Callback for traverseNodeTree. getStringValue walks with the XUN_TEXT mask, so only text
     * nodes are expected here; any other node reaches FailUtil.assertFailure. Both callbacks always return
     * true.
     */
    private class CollectText
        implements NodeProcessor
    {
        public boolean
        processStart(
            XDMNode     aNode,
            Object      aData )
        {
            FlexStringBuffer sb = (FlexStringBuffer) aData;

            if( aNode instanceof XDMTextNode )
            {
                XDMTextNode node = (XDMTextNode) aNode;

                // Appends the full buffer length, whereas getText limits each text node to
                // getLength() characters.
                sb.append( node.getBuffer().toCharArray(), 0, node.getBuffer().length());
            }
            else
            {
                FailUtil.assertFailure( "XDMElementNode:  received unknown/unwanted nodes !" );
            }
            return true;
        }

        public boolean
        processEnd(
            XDMNode     aNode)
        {
            return true;
        }
    }

    public void
    getStringValue(
        FlexStringBuffer        aStrBuff )
    {
        CollectText cb = new CollectText();
        // XUN_TEXT limits the walk to text nodes. aStrBuff goes in as the callback data that
        // CollectText casts back to FlexStringBuffer, and text is appended to whatever the buffer
        // already holds.
        XDMUtil.traverseNodeTree( this , XDMUtil.XUN_TEXT, cb, aStrBuff);
    }


    public int
    compareTo(
        final XDMValue      aValue,
        final byte          aRequestedType )
    {
        // Stays -1 unless aValue is an element, a simple value, or a sequence whose first item is
        // an element, so any other kind reports this node as less.
        int         result = -1;

        XDMElementNode      node = null;
        Object              lexSpace = null;

        // A sequence is compared through its first item only, and only when that item is an
        // element; both sides are then compared by their string values.
        if( aValue instanceof XDMValueImpl )
        {
            XDMValue    value = ((XDMValueImpl)aValue).getFirstValue();

            if( value != null && value instanceof XDMElementNode )
            {
                node = (XDMElementNode) value;

                FlexStringBuffer sb1 = new FlexStringBuffer();
                getStringValue( sb1 );
                FlexStringBuffer sb2 = new FlexStringBuffer();
                node.getStringValue( sb2 );

                result = sb1.compareTo( sb2 );
            }
        }
        else if( aValue instanceof XDMElementNode )
        {
            node = (XDMElementNode) aValue;

            FlexStringBuffer sb1 = new FlexStringBuffer();
            getStringValue( sb1 );
            FlexStringBuffer sb2 = new FlexStringBuffer();
            node.getStringValue( sb2);

            result = sb1.compareTo( sb2 );

        }
        else if( aValue instanceof XDMSimpleValue )
        {
            XDMSimpleValue value = (XDMSimpleValue)aValue;

            // A typed value decides the comparison directly, with options 0. Otherwise the subtree
            // text is wrapped in a StringValue and compared with the simple value.
            if( m_data != null )
            {
                result = m_data.compareTo( value, (byte) 0 );
            }
            else
            {
                FlexStringBuffer sb = new FlexStringBuffer();
                getStringValue( sb );

                result = new StringValue( sb ).compareTo( value );
            }
        }

        return result;
    }

    public abstract Object duplicate();

    public abstract void copyToOther(XDMValue aNode);

    public abstract String toString();

    public void
    toStringBuffer(
        FlexStringBuffer        sb,
        final boolean           aAppend )
    {
        if( !aAppend )
        {
            sb.clear();
        }
        // The text comes from the subclass's toString(). With aAppend false the buffer is cleared
        // first, so it holds only this node's text.
        sb.append( toString() );
    }

    public int
    getTypeId()
    {
       return m_typeId;
    }

    public short
    getKindId()
    {
       return XDMValue.XVK_ELEMENTNODE;
    }

    public void
    save(
            DataOutputStream aDOStrm )
    {
    }

    public void
    clear()
    {
        super.clear();

        m_nsInfo = 0;
        m_typeId = 0;
        m_name.clear();
    }

    public void
    recycle()
    {
    }

    public XDMIterator
    getIterator()
    {
        return  null;
    }

    public XDMValue
    getFirstValue()
    {
        return m_data;
    }

    public XDMValue
    getValue(
        final        byte       aPhase,
        final        int        aFlags )
    {
        // FIRST_VALUE starts a new pass: the first call in a pass returns getData() and later
        // calls return null, so a caller reading until null gets one value per element.
        if( aPhase == FIRST_VALUE )
            m_bReadyToEmit = true;

        if( m_bReadyToEmit )
        {
            m_bReadyToEmit = false;
            return getData();
        }
        return null;
    }


    public int
    emitAll(
        final   int             aFlags,
        final   byte            aOptions,
                BXDocHandler    aDocHandler )
    {
        // traverse reads the handler from this field rather than from a parameter, so it must be
        // stored before the walk starts.
        m_docHandler = aDocHandler;

        m_nodeMask = XDMUtil.XUN_ALLNODES;

        // Now traverse the node tree
        traverse( this );

        return 1;
    }

    private void
    traverse(
        XDMNode             aNode )
    {
        XDMNode     child;
        XDMNode     sib;

        boolean     started = false;
        boolean     simpleValueSent = false;

        boolean     ignoreChildren = false;
        boolean     ignoreSiblings = false;

        if( aNode == null )
            return;

        // Is this node selected?
        if( m_nodeMask == XDMUtil.XUN_ALLNODES || XDMUtil.selectedNode( aNode, m_nodeMask ) )
        {
            // started records whether emitStart ran, so emitEnd is called only for nodes that were
            // started.
            started = true;
            simpleValueSent = aNode.emitStart( m_docHandler );
        }

        // Good, now lets do all of the children
        child = aNode.getChild();
        // When emitStart already sent a simple typed value, text children are skipped so the
        // content is not emitted twice. For a node without children, traverse(null) returns at
        // once.
        if( simpleValueSent && child instanceof XDMTextNode )
        {
        }
        else
        {
            // This call covers the first child and its own subtree. The loop below covers the
            // first child's siblings, so each child at this level is visited once.
            traverse( child );
        }

        // Then the siblings of the first child
        if( child != null )
        {
            sib = child.getSibling();
            while( sib != null )
            {
                if( simpleValueSent && sib instanceof XDMTextNode )
                {
                }
                else
                    traverse( sib );
                sib = sib.getSibling();
            }
        }

        // Do we have to end childrenn
        if( started )
            aNode.emitEnd();
    }

    public boolean
    emitStart(
        BXDocHandler    aDocHandler )
    {
        m_docHandler = aDocHandler;

        m_docHandler.bxStartElement( m_name.toString(), m_nsInfo, m_typeId, 0 );

        // Only data of kind XVK_SIMPLEVALUE is sent here. Returning true tells traverse to skip
        // text children; any other data kind returns false, so the text children carry the
        // content.
        if( m_data != null && m_data.getKindId() == XDMValue.XVK_SIMPLEVALUE )
        {
            m_docHandler.bxSimpleValue( (XDMSimpleValue) m_data );
            return true;
        }
        return false;
    }

    public boolean
    emitEnd()
    {
        // Closes with the same name used in bxStartElement, through the handler stored by
        // emitStart.
        m_docHandler.bxEndElement( m_name.toString());

        return true;
    }

    public boolean
    hasAttributes()
    {
        XDMNode     sib;

        // Attributes sit among the ordinary child links, so the scan checks direct children and
        // stops at the first attribute; an element with no children returns false.
        sib = m_child;
        while( sib != null )
        {
            if( sib.getKindId() == XDMValue.XVK_ATTRIBUTENODE )
                return true;
            sib = sib.getSibling();
        }

        return false;
    }
}
