package com.pelrivan.xqsys.fe.rsc;

import com.pelrivan.sys.xml.xdm.XDMNode;

import java.util.Vector;

// class that handles position tracking

public class RSCPosHandler
{
	private static final boolean DEBUG = false;

	private Vector 	m_vecPositions = null;
	private	int	m_iMaxPosSL;			//Max Step Level
	private	int	m_iTerminalSL;			//Terminal Step Level


	public RSCPosHandler()
	{
		m_vecPositions = new Vector();
	}

// Set the Terminal Step level
		public void setStepLevels( int iTerminalSL )
		{
			m_iTerminalSL = iTerminalSL;
		}

		// Set Position information for a particular step level
		public void setPositionInfo(int iMaxPosSL, 
				  int[] aiPositions,
				  int iPredEval,
				  int iStepType)
		{
			if (DEBUG) System.out.println("RSCPosHandler.setPositionInfo: Setting PI for Step Level: "+iMaxPosSL);
			if (DEBUG) System.out.println("pl.iStepType: "+iStepType);
			// Create RSCPosition with info
			if (m_vecPositions.size() < iMaxPosSL +1)
				m_vecPositions.setSize(iMaxPosSL +1);
			m_vecPositions.setElementAt(new RSCPosition(iMaxPosSL, 
								aiPositions,
								iPredEval,
								iStepType),
						iMaxPosSL);
			//Set the current MAx Step Level to iMaxPoSL it is > Existing
			if (iMaxPosSL > m_iMaxPosSL)
			{	m_iMaxPosSL = iMaxPosSL;}

		}

		// For each level the child position is the next level
		public void setChildHandlers()
		{
			// Starts at 1, so level 0 gets no child, and the last level keeps none. Call after
			// every setPositionInfo; a null entry in range throws NullPointerException.
			for (int i=1;i < m_vecPositions.size()-1; i++)
			{
				((RSCPosition) m_vecPositions.elementAt(i)).setChildPos(
									(RSCPosition) m_vecPositions.elementAt(i+1));
			}
		}

	/**
	 * Entry i records that level i+1 matched. Node step levels must lie in 1..m_iTerminalSL, or
	 * the leaving logic indexes out of bounds.
	 */
	public void traversePositions(XDMNode subRoot, byte siFlags) throws Exception
	{
		// This is the ROOT of the entire Document !
		boolean aSLTruthVec[] = new boolean[m_iTerminalSL];

		// Push the root
		traverse(subRoot, siFlags, aSLTruthVec);
	}

	// Recurive Method
	private void traverse(XDMNode subRoot, byte	siFlags, boolean[] aSLTruthVec)
	throws Exception
	{
		if (DEBUG) System.out.println("RSCPosHandler.traverse: node "+subRoot);

		if (subRoot instanceof SElementNode)
		{
			// ENTRY LOGIC
			SElementNode ele = (SElementNode) subRoot;

			// Get from the Element-As-Document-Root.. do the EA logic here 
			int iSL = ele.getStepLevel();
			if (iSL > 0)
			{

				// Regular Stuff
				if (DEBUG) System.out.println ("RSCPosHandler.travrse: SL:"+iSL+" ND:"+ele.getNestDepth());
				// A node at depth below 1 starts a fresh match, so results recorded for deeper
				// levels are discarded before its subtree is walked.
				if( ele.getNestDepth() < 1)
				{
					clearTruthVecLevel(aSLTruthVec, iSL);
				}
				RSCPosition pl = (RSCPosition) m_vecPositions.elementAt(iSL);
				pl.nodeEnter( ele.getNestDepth(), ele.getPredTruth());

				// Position pEval says that this element has passed positional checks
				if((iSL <= m_iMaxPosSL) && (pl.m_aiPositions != null))
				{ 
					boolean isEA = ele.getEmissionAttr() != 0;
					if (DEBUG ) System.out.println("RSCPosHandler.traverse: Positional CU");
					ele.setSubPathTruth(false);

					if (DEBUG) System.out.print("RSCPosHandler.traverse:  Going for FailutilAssert");
					// fValidPos must follow nodeEnter directly, since it reads the count and
					// predicate that call just stored.
					if(pl.fValidPos() && ele.getPredTruth() )
					{
						if (DEBUG) System.out.println("This is a positional hit");
						ele.setSubPathTruth(true);							  
					}
					else
						if (DEBUG) System.out.println(" But Failed");
				}
				else
				{
					if (DEBUG) System.out.println("RSCPosHandler.traverse: 2Positional or EA CU ");
					ele.setSubPathTruth( ele.getPredTruth() );
				}

			}//if SL >0
		}//if StateNode

		// Visit Childeren
		XDMNode curr = subRoot.getChild();
		// Children are walked before the leaving logic, so deeper levels have recorded their
		// results first.
		while( curr != null )
		{
			traverse(curr, siFlags, aSLTruthVec);
			curr = curr.getSibling();
		}

		// Visit Curr Node
		if (subRoot instanceof SElementNode)
		{
			// Position Node Leaving Logic
			if (DEBUG) System.out.println("RSCPosHandler.traverse: ROOT:"+subRoot);
			SElementNode ele = (SElementNode) subRoot;
			// Get from the Element-As-Document-Root.. do the EA logic here 
			int iSL = ele.getStepLevel();
			if (DEBUG) System.out.println("RSCPosHandler.traverse: SubTreeSL: "+ele.getStepLevel());
			if (iSL > 0)
			{
				boolean fSubPathTruth = ele.getSubPathTruth();
				// With terminal level 3, a true level-3 node sets entry 2. Its level-2 parent then
				// sets entry 1 only if its own sub-path truth also holds. Entries are cleared only
				// by clearTruthVecLevel.
				if(iSL == m_iTerminalSL) 
				{
					if(fSubPathTruth ) 
					{
						aSLTruthVec[iSL-1] = true;
						if (DEBUG) System.out.println("RSCPosHandler.traverse: Terminal SL, true, XL:"+ (iSL-1));
					}
				}
				else
				{
					boolean fChildMatched = aSLTruthVec[iSL];
					if(  fSubPathTruth && fChildMatched )
					{
						if (DEBUG) System.out.println("RSCPosHandler.travrse: True at AtIndex: "+(iSL-1));
						aSLTruthVec[iSL-1] = true;
					}
					else
					{
						if (DEBUG) System.out.println("RSCPosHandler.traverse: False");
						ele.setSubPathTruth(false);
					}
				}
			}// if SL > 0

		}//if SelementNode
		else
		{
			if (DEBUG) System.out.println("RSCPosHandler.traverse: "+subRoot);
		}
	}

	private void clearTruthVecLevel( boolean[] truthVec, int iLevel)
	{
		for(int i=iLevel;i<truthVec.length;i++)
			truthVec[i] = false;
	}

}
