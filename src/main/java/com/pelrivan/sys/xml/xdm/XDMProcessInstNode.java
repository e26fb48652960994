/*
 * Holds a processing instruction as two buffers, target and data, on top of the tree links of
 * XDMNode. The String setters replace the buffer contents, while the FlexStringBuffer setters copy
 * from the argument into the field through copyToOther. compareTo and toStringBuffer both use the
 * form target, space, data. emitAll sends the pair to bxProcessingInstruction as one event, with
 * no end call. getValue returns the node itself once per pass, and a FIRST_VALUE phase resets the
 * pass.
 */
package com.pelrivan.sys.xml.xdm;

import com.pelrivan.sys.util.Duplicatable;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.util.BXDocHandler;

import java.io.DataOutputStream;

public abstract 
    class   XDMProcessInstNode
    extends
        XDMNode
    implements
        Duplicatable
{
    protected FlexStringBuffer      m_target = new FlexStringBuffer();
    protected FlexStringBuffer      m_data = new FlexStringBuffer();

    /**
     * True until the current getValue pass has returned this node; a FIRST_VALUE phase sets it
     * back to true.
     */
    protected boolean               m_bReadyToEmit = true;


    /**********************************************************************\
    *                                                                      *
    *   Methods                                                            *
    *                                                                      *
    \**********************************************************************/
    public void
    setTarget(
        FlexStringBuffer        aStrBuff )
    {
        // The argument is the source and m_target the destination of copyToOther.
        aStrBuff.copyToOther( m_target );
    }

    public void
    setTarget(
        String                  aData )
    {
        // Cleared first so the new text replaces the previous target instead of being appended to
        // it.
        m_target.clear();
        m_target.append( aData );
    }

    public String
    getTarget()
    {
        return m_target.toString();
    }

    public void
    setData(
        FlexStringBuffer        aStrBuff )
    {
        aStrBuff.copyToOther( m_data );
    }

    public void
    setData(
        String                  aData )
    {
        m_data.clear();
        m_data.append( aData );
    }

    public String
    getData()
    {
        return m_data.toString();
    }

    public int
    compareTo(
        final   XDMValue        aValue,
        final   byte            aRequestedType )
    {
        int         result = -1;

        XDMProcessInstNode      node;

        if( aValue instanceof XDMProcessInstNode )
        {
            node = (XDMProcessInstNode) aValue;

            // Both sides are flattened to "target data" and compared with String.compareTo. For
            // example, target "a" with data "x" gives "a x", which sorts before target "b" with
            // empty data, giving "b ".
            result =
                (new StringBuffer()).append(m_target).append(' ').append(m_data).toString()
                .compareTo(
                    (new StringBuffer()).append(node.getTarget()).append(' ').append(node.getData()).toString() );
        }
        else if( aValue instanceof XDMValueImpl )
        {
            // A sequence is compared by its first item only, and only if that item is a processing
            // instruction; every other argument leaves result at -1.
            XDMValue    value = ((XDMValueImpl)aValue).getFirstValue();

            if( value != null && value instanceof XDMProcessInstNode )
            {
                result = (new StringBuffer()).append(m_target).append(' ').append(m_data).toString()
                    .compareTo(
                        (new StringBuffer()).append(
                                ((XDMProcessInstNode)value).getTarget()).
                                append(' ').
                                append(((XDMProcessInstNode)value).getData()).
                                toString() );
            }
        }

        return result;
    }

    public abstract Object duplicate();

    public abstract void copyToOther(XDMValue aNode);

    public abstract String toString();

    public void
    toStringBuffer(
        FlexStringBuffer        aBuffer,
        final boolean           aAppend )
    {
        if( !aAppend )
        {
            aBuffer.clear();
        }

        // Produces the same "target data" form used by compareTo, with a single space even when
        // the data is empty.
        aBuffer.append( m_target.toCharArray(), 0, m_target.length() );
        aBuffer.append( " " );
        aBuffer.append( m_data.toCharArray(), 0, m_data.length() );
    }


    public int
    getTypeId()
    {
        return 0;
    }

    public short
    getKindId()
    {
        return 102;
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

        m_target.clear();
        m_data.clear();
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
    getValue(
        final   byte                aPhase,
        final   int                 aFlags )
    {
        // Unlike an element, which returns its data, this returns the node itself, once per pass.
        if( aPhase == FIRST_VALUE )
            m_bReadyToEmit = true;

        if( m_bReadyToEmit )
        {
            m_bReadyToEmit = false;
            return this;
        }
        return null;
    }


    public int
    emitAll(
        final   int             aFlags,
        final   byte            aOptions,
                BXDocHandler    aDocHandler )
    {
        // Flags and options do not change the output, and no children are visited, so the single
        // event from emitStart is the whole emission.
        emitStart( aDocHandler );
        return 1;
    }


    public boolean
    emitStart(
        BXDocHandler    aDocHandler )
    {
        aDocHandler.bxProcessingInstruction( m_target.toString(), m_data.toString() );

        return true;
    }
}
