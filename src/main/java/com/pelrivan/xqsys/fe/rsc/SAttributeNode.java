/*
 * Adds filter state to an XDM attribute node: an emission attribute, a step level, a nest depth
 * and a flag byte whose bits are set and read through Context. clear resets the inherited state
 * and these fields so the object can be reused. duplicate makes a fresh node and fills it through
 * copyToOther, which copies the inherited attribute fields first and the state fields after.
 */
package com.pelrivan.xqsys.fe.rsc;

import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.xml.schema.XmlBaseType;
import com.pelrivan.sys.xml.xdm.NameSpaceInfo;
import com.pelrivan.sys.xml.xdm.XDMAttributeNode;
import com.pelrivan.sys.xml.xdm.XDMNode;
import com.pelrivan.sys.xml.xdm.XDMValue;

public class SAttributeNode extends XDMAttributeNode implements StateNode
{
        private byte m_emission = 0;
        /**
         * Step level and nest depth start at -1, and clear restores the same value, so a cleared
         * node and a new one hold the same state.
         */
        private int  m_iStepLevel  = -1;
        private int  m_iNestDepth = -1;
        private byte m_Flags = 0x00;


        public SAttributeNode()
        {
                super();
                // Sets the node kind to the state attribute type, which toString prints through
                // getNodeName.
                m_nodeType = XDMNode.STATE_ATTRIBUTE_NODE;
        }

	public void clear()
	{
		// Inherited fields are reset first, then the state fields go back to the same defaults as
		// the field initializers.
		super.clear();
                m_emission = 0;
                m_iStepLevel  = -1;
                m_iNestDepth = -1;
                m_Flags = 0x00;

	}

        public void setEmissionAttr( byte emission ){ m_emission = emission; }
        public byte getEmissionAttr(){ return m_emission; }

        public void setStepLevel( int stepLevel ){ m_iStepLevel = stepLevel;}
        public int getStepLevel(){ return m_iStepLevel; }

        public void setNestDepth( int nestDepth ){ m_iNestDepth = nestDepth; }
        public int getNestDepth(){ return m_iNestDepth; }

        public void setSubPathTruth( boolean enable )
        {
                // Each flag setter replaces m_Flags with the byte Context returns, changing only
                // its own bit; for example flags 0x08 followed by setSubPathTruth(true) gives
                // 0x09.
                m_Flags = Context.setSubPathTruth( m_Flags, enable );
        }

        public void setPredTruth( boolean enable )
        {
                m_Flags = Context.setPredTruth( m_Flags, enable );
        }
        public void setSubtreeCollected( boolean enable )
        {
                m_Flags = Context.setSubtreeCollected( m_Flags, enable );
        }
        public void setSubtreeEmitted( boolean enable )
        {
                m_Flags = Context.setSubtreeEmitted( m_Flags, enable );
        }

        public boolean getSubPathTruth()
        {
                return Context.getSubPathTruth( m_Flags );
        }

        public boolean getPredTruth()
        {
                return Context.getPredTruth( m_Flags );
        }

        public boolean getSubtreeCollected()
        {
                return Context.getSubtreeCollected( m_Flags );
        }

        public boolean getSubtreeEmitted()
        {
                return Context.getSubtreeEmitted( m_Flags );
        }

        public String toString()
        {
               StringBuffer s = new StringBuffer();

                s.append( XDMNode.getNodeName( m_nodeType ) );
                s.append( " : '" );
                s.append( m_name.toString() );
                s.append( "' : '" );
                s.append( m_fsb.toString() );
                s.append( "' : " );
                s.append( XmlBaseType.getTypeName(m_typeId) );
		s.append( " : ");
		// Null data is printed as "(no data)" so the rest of the line is still written.
		if(m_data != null)
                	s.append( m_data.toString() );
		else
			s.append( "(no data)");

		// Namespace id and flags are both decoded from the single m_nsInfo value through
		// NameSpaceInfo.
		int id=NameSpaceInfo.getId(m_nsInfo);
		int flags=NameSpaceInfo.getFlags(m_nsInfo);
		s.append(" : NS Info<");
                s.append(Integer.toString(id));
		s.append(", ");
                s.append(Integer.toString(flags));
                s.append(">");

                s.append( "  EA:" );
                s.append( m_emission );
                s.append( " SL:" );
                s.append( m_iStepLevel );
                s.append( " ND:" );
                s.append( m_iNestDepth );
                s.append( " Flags:" );
                // The flag byte is widened to int and printed in decimal, so flags 0x09 show as 9.
                s.append( m_Flags );

                return s.toString();
        }

        public Object duplicate()
        {
                SAttributeNode newNode = new SAttributeNode();

                this.copyToOther( newNode );
                return newNode;
        }

        public void copyToOther( XDMValue other )
        {
                // If other is not an SAttributeNode, FailUtil.assertFailure is called, and should
                // it return, the cast below throws ClassCastException.
                SAttributeNode o;

                // Basic checks.

                if( other instanceof SAttributeNode )
                        ;
                else
                        FailUtil.assertFailure("SAttributeNode.copyToOther:  Type ID's do not match.");

                // Initialize.

                o = (SAttributeNode)other;
                
		// Name and buffer are passed to copyToOther on the target's own objects, data is
		// duplicated when present and left null otherwise, while namespace info, type id and
		// document handler are assigned directly.
		m_name.copyToOther( o.m_name );

                // Copy the object to the target object.

                o.m_nsInfo    = m_nsInfo;
                o.m_typeId    = m_typeId;
                o.m_data      = m_data != null ? (XDMValue) m_data.duplicate() : null;
                m_fsb.copyToOther( o.m_fsb );
                o.m_docHandler = m_docHandler;

                // Copy StateNode fields

                o.m_emission = m_emission;
                // The state fields are copied last, so the result carries the same emission, step
                // level, nest depth and flags as this node.
                o.m_iStepLevel = m_iStepLevel;
                o.m_iNestDepth = m_iNestDepth;
                o.m_Flags = m_Flags;
        }

}
