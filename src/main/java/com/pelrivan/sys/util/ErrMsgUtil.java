package com.pelrivan.sys.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

public class ErrMsgUtil {

	/**
	 * Replaces each {P<n>} with a value chosen by the rank of n among the distinct indexes, not by
	 * n itself. "{P3} and {P7} and {P3}" with values [a, b] gives "a and b and a". Unless
	 * vParameterValues is null, the result ends with a newline, followed by the warning text when
	 * the counts differ.
	 */
	public static String substitute (String pattern, Vector vParameterValues) {

		// Every "{p" becomes "{P" in the returned text, so the result never keeps the lower-case
		// form.
		String answer = replaceAll (pattern, "{p", "{P");
		if ( vParameterValues == null ) return answer;

		// get each "{Pn}" from pattern in a vector "vArguments"
		Vector vArguments = getArguments (answer);

		// collect all indexes into a sorted set getting rid of duplicates.
		Collection distinctSortedIndexes = getDistinctSortedIndexes(vArguments);

		int argumentCount = vArguments.size();
		int indexCount = distinctSortedIndexes.size();
    	int valueCount = vParameterValues.size();
    	int lastIndex = 0;
    	String info = "";

		String errMsg = 
			"Warning from ErrMsgUtil.substitute (pattern, vParameterValues):\n" +
			"pattern = "  + pattern  + "\n" +
			"vParameterValues = " + vParameterValues + "\n" +
			"vArguments = " + vArguments + "\n" +
			"distinctSortedIndexes = " + distinctSortedIndexes + "\n" +
			"argumentCount = " + argumentCount + "\n" +
			"indexCount = "   + indexCount    + "\n" + 
			"valueCount = "  + valueCount  ;

		// When the counts differ, only the first min(indexCount, valueCount) ranks are replaced.
		// For example, 3 indexes and 2 values leave the highest-numbered argument as it is.
		if ( indexCount == valueCount )
			lastIndex = indexCount;
		else if ( indexCount > valueCount ) {
			lastIndex = valueCount;
			errMsg += "\nThere are more arguments in pattern than values in vParameterValues";
			errMsg += "\n" + "Last " + ( indexCount -valueCount ) + " arguments will be ignored." ;
			info = errMsg;
	  	} else {
			lastIndex = indexCount;
			errMsg += "\nThere are less arguments in pattern than values in vParameterValues";
			errMsg += "\n" + "Last " +( valueCount - indexCount ) + " values will be ignored.";
			info = errMsg;
	 	}


		// go over indexes in sequential order from smallest to big.
		int i = 0;
		Iterator iterator = distinctSortedIndexes.iterator();
		// i is both the rank of index and the position in vParameterValues, so the ascending order
		// of the set decides which value goes where.
		while ( i < lastIndex ) {
			Integer index = (Integer)iterator.next();

			// find an argument with an index equals to index and replace it with 
			// the parameter value corresponding to the index.
			for ( int k = 0; k < vArguments.size(); k++ ) {
				String argument = (String)vArguments.get(k);
				Integer intIndex = getLeadingNumber (argument.substring(2));
				if ( intIndex.equals( index) ) {
					//found one. Replace it with the parameter value.
					String value = (String)vParameterValues.get(i); 
					try {
						answer = replace (answer, argument, value);
					} catch (NotFoundException x) {
						// A miss here is reported as InternalError rather than passed to the
						// caller as a checked exception.
						throw new InternalError("not found " + argument + " in " + answer);
					}
				}
			}
			i++;
		}
		answer += "\n" + info;
		return answer;
	}


	/**
	 * Repeats replace until it throws. Each pass resumes after the text last inserted by sTo,
	 * so that text is not searched again.
	 */
	public static String replaceAll (String answer, String sFrom, String sTo) {
		answer = new String (answer);
    	boolean moreToReplace = true;
    	int count = 0; 
    	int from = 0;
    	while ( moreToReplace ) {  
        	try {
            	int pos = answer.indexOf(sFrom, from);
            	answer = answer.substring(0, from) + replace (answer.substring(from), sFrom, sTo);
            	from = pos + sTo.length();
        	} catch (NotFoundException x) {
            	moreToReplace = false;
        }    
        count++;  
    	}
    	return answer;
    }

	/**
	 * Changes only the first occurrence and throws NotFoundException if sFrom is absent.
	 */
	public static String replace (String answer, String sFrom, String sTo) 
	throws NotFoundException {
		int endOfFirstPiece = answer.indexOf(sFrom);
		if ( endOfFirstPiece==-1 )
			throw new NotFoundException(sFrom + " is not found in " + answer);
		int beginOfThirdPiece = endOfFirstPiece + sFrom.length();

		String firstPart = answer.substring(0,endOfFirstPiece);
		String thirdPart = answer.substring(beginOfThirdPiece);
		answer = firstPart + sTo + thirdPart;
		return answer;
	}



	/**
	 * returns all arguments of the form {P<int>...} found in the string,
	 * in order of appearance. int could be multiple digits.
	 */
	public static Vector getArguments (String answer) {
		Vector vAnswer = new Vector();

		int next = 0; // next scan starting position
		boolean alive = true;

		while ( alive ) {
			String temp = getArgument(answer, next);
			if ( temp == null ) {
				// no more argument in answer. We are done.
				alive = false;
			} else {
				vAnswer.add(temp);
				// next looking will start after the current found element
				next = answer.indexOf(temp,next) + temp.length();
    		}
		}

		return vAnswer; 
	}

	/**
	 * searches for the next {P<int>...} and returns it
	 * starting from startPos inclusive. int could be multiple digits.
	 */
	public static String getArgument (String answer, int startPos) {
		int endOfArgument = -1;
		int beginOfArgument = startPos;
		int argLength = -1;
		boolean alive = true;

		while ( alive ) {
			int pos = answer.indexOf("{P", beginOfArgument);  // found next argument. 
			if (pos == -1) 
				return null; // no more arguments
			else {
				beginOfArgument = pos+2;
				// now we have one but we do not know how many digits its argument index has.
				// We just know it must be a number.
				String stringIndexAndTheRest = answer.substring(beginOfArgument);
				// "{Px}" has no number and is skipped; the search resumes just after its "{P".
				Integer intIndex = getLeadingNumber(stringIndexAndTheRest);
				if ( intIndex == null )
					continue; // no number follows; keep searching
				argLength = intIndex.toString().length();
				// The brace is searched after the digits, so anything in between, as in "{P2abc}",
				// stays part of the argument.
				endOfArgument = answer.indexOf("}", beginOfArgument + argLength) ;
				// With no closing brace there is no argument at or after pos, and null is
				// returned.
				if ( endOfArgument == -1 )
					alive = false;
				else
					return answer.substring(pos, endOfArgument+1);
			}
		}
		return null;
	}

	/**
	 * return the leading integer in the string. If there are non integers
	 * in the string, it returns the leading integers.
	 * If there are no leading integers, it returns null.
	 */
	public static Integer getLeadingNumber (String string) {
		Integer answer = null;
		Integer probe = null;
		String probeString = null;
		int len = string.length();
		int offset = 1;
		boolean alive = true;
		// The prefix grows one character at a time and stops at the first non-digit, so "12}"
		// gives 12. A prefix too large for an int also stops it, keeping the last value that fit.
		while ( offset < len && alive ) {
			probeString = string.substring(0,offset);
			String tail = string.substring(offset-1,offset);
			try {
				probe = new Integer(tail);
				answer = new Integer(probeString);
			} catch (NumberFormatException x) {
				alive = false;
			}
			offset ++;
		}
		return answer;

	}

	/**
	 * vArguments is a Vector of string representing arguments 
	 * what is inside of the{}.
	 * The method returns a sorted Collection of distinct Integers indicating 
	 * the index of the arguments. For example, arguments with index 1,2,3,4,2,1,
	 * will return a Collection with Integeres in order 1,2,3,4
	 */
	public static Collection getDistinctSortedIndexes (Vector vArguments) {
		// TreeSet both drops duplicates and sorts ascending, and substitute relies on that order
		// for ranking.
		Collection answer = new TreeSet();

		// get each number from vector 
		for (int i = 0; i < vArguments.size(); i++) {
			String argument =(String) vArguments.get(i);
			String stringIndex = argument.substring(2);
			// Never null here, because getArgument only returns arguments with a leading number.
			Integer index = getLeadingNumber(stringIndex);
			answer.add(index);
		}

		return answer;
	}



}
