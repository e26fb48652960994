/*
 * Concrete element node of the XDM tree, carrying a name, a packed namespace int, a schema type id
 * and optionally a typed value. duplicate builds a fresh element, and copyToOther copies only the
 * name, namespace int, type id and doc handler. dataSave writes an element tag, the name,
 * namespace int and type id, followed by the children. dataLoad reads the same fields after the
 * tag, then the children.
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
//		NElementNode
//
public class NElementNode extends XDMElementNode
{

		//
		//		NElementNode
		//
		public NElementNode()
		{
			m_nodeType = XDMNode.NORMAL_ELEMENT_NODE;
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
			s.append("' : ");
			s.append(XmlBaseType.getTypeName(m_typeId));
			
			if (m_data != null)
			{
				s.append(" : ");
				s.append(m_data.toString());
			}
			else
				s.append(" : (no data)");
				
			// Namespace
			//
			int nNSID = NameSpaceInfo.getId(m_nsInfo);
			// For example, m_nsInfo 20 unpacks to id 2 and flags 4 and prints as NS Info<2, 4>.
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
			NElementNode n = new NElementNode();
			copyToOther(n);
			
			return n;
		}

		//
		//		copyToOther
		//
		public void copyToOther(XDMValue v)
		{
			if (v instanceof NElementNode == false)
			{
				String errorStr;
			
				errorStr = "NElementNode.copyToOther:  ";
				errorStr += "Type ID's do not match.";
				FailUtil.assertFailure(errorStr);
			}

			NElementNode n = (NElementNode)v;
			m_name.copyToOther(n.m_name);
			// The typed value m_data is not copied here, so the target keeps whatever m_data it
			// already had.
			n.m_nsInfo = m_nsInfo;
			n.m_typeId = m_typeId;
			n.m_docHandler = m_docHandler;
		}

		//
		//		dataSave
		//
		public void dataSave(DataOutput dos)
			throws IOException
		{
			String s = m_name.toString();
	
			// The layout is that of NAttributeNode without the string value: tag, name, namespace
			// int, type id, then children, and dataLoad must read in that order.
			dos.writeInt(XDMNode.NORMAL_ELEMENT_NODE);
			dos.writeUTF(s);
			dos.writeInt(m_nsInfo);
			dos.writeInt(m_typeId);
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
				m_name = new FlexStringBuffer(s);

				m_nsInfo = dis.readInt();

				m_typeId = dis.readInt();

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
