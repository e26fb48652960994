package com.pelrivan.xqsys.fe.rsc;

/**
 * RSCPosition class tracks a particular position for a particular Step 
 * in the Query
 *
 * Starting Position 0
 * SubsequentValidPositions (+1) differ from the last one by + 1	
 * 
 */
public class RSCPosition
{
	private static final boolean DEBUG = false;

		// Current state
		private	int	 	m_iCurPos = 0;

		// for which Step
		public	int	 	m_stepLevel= 0;

		// List of valid positions (array)
		public int	m_aiPositions[] = null;

		// Point to the nextposition which is interested interested
		// in receiving nodeEnter etc. calls.
		private RSCPosition	m_childPos = null;

		private boolean	m_fPredResult;
		public	int	m_predEval;

		public	int	m_stepType;

		// This variable is set if one or more instances of 
		// matches have been found 
		private boolean	m_NestedTrueOccurance = false;

		public RSCPosition( int iStepLevel,
				    int aiPositions[], 
				    int iPredEval,
				    int iStepType)
		{
			m_stepLevel = iStepLevel;
			m_aiPositions = aiPositions;
			m_predEval = iPredEval;
			m_stepType = iStepType;
		}

		/**
		 * Clears the count and the true-occurrence flag, but not the stored predicate result.
		 */
		public void reset()
		{
			if (DEBUG) System.out.println("RSCPos.Reset:");
			m_iCurPos = 0;
			m_NestedTrueOccurance = false;
		}

		public void nodeEnter( int iNestDepth, boolean fPredTruth)
		{
			if (DEBUG) System.out.println("RSCPos.nodeEnter: CURPOS: "+m_iCurPos+" NestDepth: "+iNestDepth+" predTruth: "+fPredTruth);
			 m_fPredResult = fPredTruth;

			if( m_aiPositions == null && m_childPos != null )
			{
				// reset child positions
				if (DEBUG) System.out.println("RSCPos.nodeEnter: At "+m_stepLevel+".. REseting child SubLevels: predResult"+m_fPredResult);
				resetChildSL();

				// set the flag
				if(m_fPredResult )
				{
					if (DEBUG) System.out.println("RSCPos.nodeEnter: At "+m_stepLevel+".. SettingFlag");
					m_NestedTrueOccurance = true;
				}
			}
			else
			{ 

				// child positions requiring nesting
				// If child Position is Descendant Step 
				// reset My Child(Down The Chain) SLs, becuase that must not be in the same
				// Descednant path of me.
				if( m_childPos != null && m_childPos.m_stepType == 95 )	// descendant step
				{
				    //Reset any subsequent steps
					resetChildSL();		
				}
			}
			// The count rises before fValidPos runs, so positions are 1-based. With positions {2},
			// the second counted node at this level is valid. Under positional evaluation every
			// entered node counts; otherwise only nodes with a true predicate do.
			if (m_predEval == 91)	// positional evaluation
				m_iCurPos++;
			else if(fPredTruth)
			{
				m_iCurPos++;
			}
		}//nodeEnter()

		/**
		 * Requires a non-null position list. RSCPosHandler calls it only when one is set.
		 */
		public boolean fValidPos() // call it immediately after nodeEnter()
		{
			if( m_predEval == 92 && m_fPredResult == false)	// predicate evaluation
			{
				if (DEBUG) System.out.println("RSCPos.fValidPos: PRED EVAL case .. Evaling"+m_fPredResult);
				return false;
			}

			if (DEBUG) System.out.println("RSCPos.fValidPos: At "+m_stepLevel+" at Position:"+m_iCurPos);
			for(int i=0; i< m_aiPositions.length; i++)
			{
				if( m_aiPositions[i] == m_iCurPos )
				{
					// Reset other sub levels only if a match has occured
					if( m_childPos != null )
					{
						resetChildSL();
					}
 					m_NestedTrueOccurance = true;
	if (DEBUG) System.out.println("RSCPos.fValidPos: Valid at "+m_stepLevel+" at Position:"+m_aiPositions[i]);
					return true;
				}
			}
			return false;
		}

		public void setChildPos( RSCPosition pl )
		{
			m_childPos = pl;
		}


		/**
		 * Requires a non-null child. A child that is not a descendant step is reset only until
		 * this level has a true occurrence. After that it keeps counting until reset clears the
		 * flag.
		 */
		private void resetChildSL()
		{
			if (m_childPos.m_stepType == 95)	// descendant step
			{
				m_childPos.reset();
			}
			else
			if( m_NestedTrueOccurance == false )
			{
				// reset the child immediate
				m_childPos.reset();
			}

		}
}
