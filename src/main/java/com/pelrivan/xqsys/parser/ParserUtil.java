package com.pelrivan.xqsys.parser;

import com.pelrivan.sys.util.FailUtil;

/**
 * Utility class for various useful parser functions.  
 * 
 */

public class ParserUtil 
{
	/**
	 * Return the first descendant (depth-first) having the given ID. 
	 */
	public static XQNode getNodeOfType( XQNode sourceNode, int id )
	{
		XQNode foundNode = null;
	
		if (sourceNode == null)	return null;				
		
		int sourceNodeNumChildren = sourceNode.getNumChildren();
		
		for (int i=0; i < sourceNodeNumChildren; i++)
		{	
			XQNode child = sourceNode.getChild(i);			
			// The source node itself is never tested. Each child is checked before its own
			// subtree, and its subtree before later siblings, so the result is the first match in
			// pre-order.
			if (child.getID() == id) 
				return child;
			
			// Check recursively 
			foundNode = getNodeOfType( child, id );
			if (foundNode != null)
				return foundNode;
		}
		return null;	
	}
	
	/**
	 * Return the next child node of type 'id'.
	 */
	public static XQNode getNextChildOfType( XQNode sourceNode, int id, XQNode previousNode )
	{	
		if (sourceNode == null)	return null;				
		
		int sourceNodeNumChildren = sourceNode.getNumChildren();
		
		int first = 0;
		if (previousNode != null)
		{
			for (first = 0; first < sourceNodeNumChildren; first++)
			{
				// This is an identity match. If previousNode is not a child, first ends equal to
				// the child count and the method returns null.
				if (previousNode == sourceNode.getChild( first ))
				{
					// Found; increment index to next node to search.
					first++;
					break;
				}
			}
		}
			
		for (int i=first; i < sourceNodeNumChildren; i++)
		{
			XQNode child = sourceNode.getChild(i);			
			if (child.getID() == id) 
				return child;
		}
		return null;
	}

	/**
	 * Clear all children of the given node starting at the given
	 * index.
	 * @param parent
	 * @param start	the index at which to clear.
	 */
	
	public static void clearNodeChildren(XQNode parent, int start)
	{
    int numChildren = parent.getNumChildren();
    for(int i=start; i < numChildren; i++)
       parent.jjtAddChild(null, i);

    // This truncates the array to start entries, so the child count equals start afterwards.
    parent.setNumChildren(start);
	}


	/**
	 * Get the node's QName minus the prefix.
	 */
	public static String getQNName( XQNode qname )
	{
		if (qname.getID() != ParserTreeConstants.JJTQNAME)
			FailUtil.assertFailure();
		
		String qnName;
		// A QName with no second child is unprefixed and child 0 holds the local name. With two
		// children, child 0 is the prefix and child 1 the local part.
		if (qname.getChild( 1 ) == null)
			qnName = qname.getChild( 0 ).getValue();
		else
			qnName = qname.getChild( 1 ).getValue();
		return qnName;
	}

	/**
	 * Get the node's QName prefix, if there is one.
	 */
	public static String getQNPrefix( XQNode qname )
	{
		if (qname.getID() != ParserTreeConstants.JJTQNAME)
			FailUtil.assertFailure();
		
		if (qname.getChild( 1 ) == null)
			return null;
		else
			return qname.getChild( 0 ).getValue();
	}
}
