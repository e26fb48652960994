/*
 * Concrete processing-instruction node of the XDM tree, holding a target string and a data string.
 * copyToOther copies both strings into the other node's buffers. dataSave writes a
 * processing-instruction tag, the target, the data and the children, and dataLoad reads target,
 * data and children back, starting after the tag.
 */
package com.pelrivan.sys.xml.xdm;

import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.FlexStringBuffer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

//
//		Node : PROCINST
//
public class NProcessInstNode extends XDMProcessInstNode
{

		//
		//		NProcessInstNode
		//
		public NProcessInstNode()
		{

			m_nodeType = XDMNode.NORMAL_PROCINST_NODE;

		}

		//
		//		getKindId
		//
		public short getKindId()
		{
			// The kind id is the literal 102, so any code comparing kind ids must use that same
			// value for this class.
			return 102;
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
			s.append(" :  '");
			s.append(m_target.toString());
			s.append(" ");
			// m_data must be non-null here; target "a" and data "b" render as 'a b', with one
			// space between them inside the quotes.
			s.append(m_data.toString());
			s.append("'");
				
			
			return s.toString();
			
		}

		//
		//		duplicate
		//
		public Object duplicate()
		{

			NProcessInstNode n = new NProcessInstNode();
			copyToOther(n);

			return n;

		}

		//
		//		copyToOther
		//
		public void copyToOther(XDMValue v)
		{
			if (v instanceof NProcessInstNode == false)
			{
				String errorStr;
			
				errorStr = "NProcessInstNode.copyToOther:  ";
				errorStr += "Type ID's do not match.";
				FailUtil.assertFailure(errorStr);
			}

			NProcessInstNode n = (NProcessInstNode) v;

			m_target.copyToOther(n.m_target);
			// Both strings are copied into the target's existing buffers, so the target's m_target
			// and m_data must already exist.
			m_data.copyToOther(n.m_data);

		}

		//
		//		dataSave
		//
		public void dataSave(DataOutput dos)
			throws IOException
		{

			String s = m_target.toString();

			dos.writeInt(XDMNode.NORMAL_PROCINST_NODE);
			dos.writeUTF(s);
			s = m_data.toString();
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
			// New buffers replace the existing ones, and the target is read before the data to
			// match the order in dataSave.
			m_target = new FlexStringBuffer(s);
			s = dis.readUTF();
			m_data = new FlexStringBuffer(s);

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
