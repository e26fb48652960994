/*
 * Walks the items of an XDMValueImpl's m_seq by index, using two sentinel positions for before the
 * first item and past the last. next advances the index and switches to the end sentinel once the
 * index reaches the size. getCurrent and emitCurrent read the item at the current index, so next
 * must have placed the iterator on an item first.
 */
package com.pelrivan.sys.xml.xdm;

import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.xml.schema.XmlBaseType;
import com.pelrivan.sys.xml.util.BXDocHandler;

public
class   XDMIteratorImpl
    implements
        XDMIterator
{
    private XDMValueImpl    m_xdm = null;
    private int             m_pos = AT_START;


    public XDMIteratorImpl(
        XDMValue                    aXdm )
    {
        // The cast requires aXdm to be an XDMValueImpl; any other XDMValue fails here with
        // ClassCastException.
        m_xdm = (XDMValueImpl) aXdm;
    }


    /**
     * Both sentinels are negative, so neither can equal a real index.
     */
    private static final int        AT_START = -1;
    private static final int        AT_END = -99;

    /**
     *  Returns true if the iterator is not positioned on any item.
     */
    public boolean
    isAtStart()
    {
        return m_pos == AT_START;
    }

    /**
     *  Returns true if the iterator has been positioned on the end and
     *  there are no more items.
     */
    public boolean
    isAtEnd()
    {
        return m_pos == AT_END;
    }

    /**
     *  Points the iterator to the next item. Returns 1, or 5 at the end.
     */
    public int
    next()
    {
        if( m_pos == AT_END )
            return 5;

        // From AT_START (-1) the first call moves to index 0. For a two-item sequence the calls
        // give 0 (returns 1), then 1 (returns 1), then 2, which reaches the size and becomes
        // AT_END (returns 5). Later calls keep returning 5 until reset.
        m_pos++;
        if( m_pos >= m_xdm.m_seq.size() )
        {
            m_pos = AT_END;
            return 5;
        }
        return 1;
    }

    /**
     *  Resets the iterator to the very beginning
     */
    public void
    reset()
    {
        m_pos = AT_START;
    }

    public XDMValue
    getCurrent(
        XDMValue                        aData,
        int                             aTypeId,
        byte                            aOptions)
    {
        // With no target value, the item itself is returned, except that a text node requested as
        // BT_STRING becomes a new StringValue of its text.
        if( aData == null )
        {
            StringValue             sv = null;
            XDMValue        data = (XDMValue) m_xdm.m_seq.elementAt(m_pos);
            XDMValue        value = null;

            if( data instanceof XDMTextNode && aTypeId == XmlBaseType.BT_STRING )
            {
                XDMTextNode             node = (XDMTextNode) data;

                value = new StringValue( node.getBuffer().toString() );
            }
            else
                value = data;

            return value;
        }

        XDMValue        data = (XDMValue) m_xdm.m_seq.elementAt(m_pos);
        // With a target, the item is copied into aData when the type ids match, or a text node's
        // text is written into a StringValue target for BT_STRING. Any other pairing reaches
        // FailUtil.assertFailure. This branch returns null because the result is in aData.
        if( aData.getTypeId() == data.getTypeId() )
        {
            data.copyToOther( aData );
        }
        else if(
            data instanceof XDMTextNode
            && aData instanceof StringValue
            && aTypeId == XmlBaseType.BT_STRING )
        {
            XDMTextNode     node = (XDMTextNode) data;
            StringValue     sv = (StringValue) aData;

            sv.setData( node.getBuffer().toString() );
        }
        else
        {
            FailUtil.assertFailure( "XDMIterator.getCurrent:  unable to convert "
                + XmlBaseType.getTypeName( data.getTypeId() ) + " to "
                + XmlBaseType.getTypeName( aTypeId ));
        }
        return null;
    }

    public void
    emitCurrent(
        BXDocHandler                    aDocHandler )
    {
        ((XDMValue) m_xdm.m_seq.elementAt(m_pos)).emitAll(XmlBaseType.ST_SAME, (byte)0, aDocHandler );
    }
}
