/*
 * Adds filter state to an XDM comment node: an emission attribute, a step level, a nest depth and
 * a flag byte whose bits are set and read through Context. clear resets both inherited and state
 * fields for reuse. duplicate creates a new node and fills it through copyToOther, which copies
 * the comment buffer and then the state fields.
 */
package com.pelrivan.xqsys.fe.rsc;

import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.xml.xdm.XDMCommentNode;
import com.pelrivan.sys.xml.xdm.XDMNode;
import com.pelrivan.sys.xml.xdm.XDMValue;

public class SCommentNode extends XDMCommentNode implements StateNode
{
        private byte m_emission = 0;
        private int  m_iStepLevel  = -1;
        /**
         * Step level and nest depth default to -1, and clear restores the same value.
         */
        private int  m_iNestDepth = -1;
        private byte m_Flags = 0x00;


        public SCommentNode()
        {
                super();
                // Sets the node kind to the state comment type, which toString reports through
                // getNodeName.
                m_nodeType = XDMNode.STATE_COMMENT_NODE;
        }

		public void clear()
		{
			// Resets the inherited comment state first, then puts the state fields back to their
			// initializer values, so a cleared node matches a new one.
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
                // The returned byte replaces m_Flags; only the bit for this flag changes, so 0x00
                // with setSubPathTruth(true) becomes 0x01.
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
                // The comment text is printed between single quotes, followed by the state fields.
                s.append( m_buf.toString() );
                s.append( "'" );

                s.append( "  EA:" );
                s.append( m_emission );
                s.append( " SL:" );
                s.append( m_iStepLevel );
                s.append( " ND:" );
                s.append( m_iNestDepth );
                s.append( " Flags:" );
                // The byte is printed as a decimal number, so flags 0x08 appear as 8.
                s.append( m_Flags );

                return s.toString();
        }

        public Object duplicate()
        {
                SCommentNode newNode = new SCommentNode();

                this.copyToOther( newNode );
                return newNode;
        }


        public void copyToOther( XDMValue other )
        {
                // Anything other than an SCommentNode triggers FailUtil.assertFailure, and if that
                // returns, the cast below throws ClassCastException.
                SCommentNode o;

                // Basic checks.

                if( other instanceof SCommentNode )
                        ;
                else
                        FailUtil.assertFailure("SCommentNode.copyToOther:  Type ID's do not match.");

                // Initialize.

                o = (SCommentNode)other;

                // The text goes into the target's own buffer object through copyToOther, not by
                // sharing the reference.
                m_buf.copyToOther( o.m_buf );

                // Copy StateNode fields

                o.m_emission   = m_emission;
                // Copies the state fields so the duplicate has the same step level, nest depth and
                // flags.
                o.m_iStepLevel = m_iStepLevel;
                o.m_iNestDepth = m_iNestDepth;
                o.m_Flags      = m_Flags;
        }

}
