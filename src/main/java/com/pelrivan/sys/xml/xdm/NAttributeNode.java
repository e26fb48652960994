/*
 * Concrete attribute node of the XDM tree, carrying a name, a packed namespace int, a schema type
 * id, a string value and an optional typed value. duplicate builds a fresh attribute node and
 * copyToOther fills it field by field. dataSave writes an attribute type tag, then the name,
 * namespace int, type id, string value and children. dataLoad reads the same fields back without
 * the tag, so the tag is expected to be consumed before it is called. The namespace int is packed
 * and unpacked through NameSpaceInfo.
 */
package com.pelrivan.sys.xml.xdm;

import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.schema.XmlBaseType;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

//
//		NAttributeNode
//
public class NAttributeNode extends XDMAttributeNode
{

		//
		//		NAttributeNode
		//
		public NAttributeNode()
		{
			m_nodeType = XDMNode.NORMAL_ATTRIBUTE_NODE;
		}

		//
		//		getKindId
		//
		public short getKindId()
		{
			return XDMValue.XVK_ATTRIBUTENODE;
		}
		
		//
		//		save
		//
		public void save(DataOutputStream dos)
		{

		}

		//
		//		clear
		//
		public void clear()
		{
			super.clear();
		}

		//
		//		toString
		//
		public String toString()
		{
			StringBuffer s = new StringBuffer();
			
			s.append(XDMNode.getNodeName(m_nodeType));
			s.append(" : '");
			s.append(m_name.toString());
			s.append("' : '");
			s.append(m_fsb.toString());
			s.append("' : ");
			s.append(XmlBaseType.getTypeName(m_typeId));
			
			s.append(" : ");
			if (m_data != null)
				s.append(m_data.toString());
			else
				s.append("(no data)");
				
			// Namespace
			//
			int nNSID = NameSpaceInfo.getId(m_nsInfo);
			// m_nsInfo packs the namespace id above the low three flag bits, so id 2 with the
			// declared flag 4 is stored as 20 and prints as NS Info<2, 4>.
			int nNSF = NameSpaceInfo.getFlags(m_nsInfo);
			
			s.append(" : NS Info<");
			s.append(Integer.toString(nNSID));
			s.append(", ");
			s.append(Integer.toString(nNSF));
			s.append(">");
			
			return s.toString();
		}

		//
		//		duplicate
		//
		public Object duplicate()
		{
			NAttributeNode n = new NAttributeNode();
			copyToOther(n);
			
			return n;
		}

		//
		//		copyToOther
		//
		public void copyToOther(XDMValue v)
		{
			// If FailUtil.assertFailure returns, the cast below throws ClassCastException.
			if (v instanceof NAttributeNode == false)
			{
				String errorStr;
			
				errorStr = "NAttributeNode.copyToOther:  ";
				errorStr += "Type ID's do not match.";
				FailUtil.assertFailure(errorStr);
			}

			NAttributeNode n = (NAttributeNode)v;
			// Name and string value go into the target's existing buffers, and the typed value is
			// duplicated rather than shared; when this node has no typed value, the target's
			// m_data is left as it was.
			m_name.copyToOther(n.m_name);
			n.m_nsInfo = m_nsInfo;
			n.m_typeId = m_typeId;
			if (m_data != null)
				n.m_data = (XDMValue)m_data.duplicate();
			m_fsb.copyToOther(n.m_fsb);
			n.m_docHandler = m_docHandler;
		}

		//
		//		dataSave
		//
		public void dataSave(DataOutput dos)
			throws IOException
		{
			String s = m_name.toString();

			dos.writeInt(XDMNode.NORMAL_ATTRIBUTE_NODE);
			// writeUTF throws UTFDataFormatException if the modified UTF-8 form exceeds 65535
			// bytes; the order name, namespace int, type id, string value, children must match
			// dataLoad exactly.
			dos.writeUTF(s);
			dos.writeInt(m_nsInfo);
			dos.writeInt(m_typeId);
			s = m_fsb.toString();
			dos.writeUTF(s);
			saveChildren(dos);
		}

		//
		//		dataLoad
		//
		public void dataLoad(DataInput dis)
			throws IOException
		{
			String s;

			s = dis.readUTF();
			// Fresh buffers replace the old ones, and m_data is not restored because dataSave
			// never writes it, so a loaded node carries only the saved fields.
			m_name = new FlexStringBuffer(s);

			m_nsInfo = dis.readInt();

			m_typeId = dis.readInt();

			s = dis.readUTF();
			m_fsb = new FlexStringBuffer(s);

			loadChildren(dis);
		}

		//
		//		close
		//
		public void close()
			throws IOException
		{
			System.out.println("xDMNode.close() NYI !!!");
		}
}
