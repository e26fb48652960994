package com.pelrivan.sys.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class FailUtil {
	

	/**
	 * Always throws a FailureError carrying msg, x's toString and x's full stack trace. It never
	 * returns normally.
	 */
	public static void fail (
		Throwable  x,
		String     msg) {
		String catMsg = 
			"---->" + msg + "<-----" + System.getProperty("line.separator") + 
			x.toString() + 
			System.getProperty("line.separator") + 
			"----------------------" + System.getProperty("line.separator");
		
		StringWriter sw = new StringWriter();
		PrintWriter out = new PrintWriter(sw);
		x.printStackTrace(out);
		out.close();
			
		// FailureError extends Error, so catch blocks for Exception do not intercept it.
		throw new FailureError (catMsg + sw.toString());
	}

    /**
     * If the assertion condition is not true, an AssertionFailureError is
     * thrown.<P>
     *
     * The assertions must be used as follows:
     * <UL>
     *   <LI>
     *     To verify that the parameters of a method called by the user are
     *     correct.<P>
     *   </LI>
     *
     *   <LI>
     *     To enforce that a code section is intended to be executed only
     *     under certain conditions.<P>
     * 
     *   <LI>
     *     To notify the maintainers of any assumption he has taken when
     *     writing certain part of the code. Usually when you have oportunity
     *     to write code like "if (aux == 1)", "x = aux" and "else x = 2", you
     *     are formalizing an assumption about the possible values of aux that
     *     through assertion, the maintainer will state that at that point
     *     aux can only have value 1 or 2.<P>
     * 
     *   <LI>
     *     Use asserts to protect any method called for the user.<P>
     * 
     *   <LI>
     *     A code section is correct if no assert fails, it does not mean
     *     that I should assert anything related to the correctness of the
     *     code. Seems to be a contradiction but it is not. If an assert
     *     fails, it means that there is an incorrect code, that may or may
     *     not be correct depending on the assertion. For example, there is
     *     no sense in asserting that the sum of two positive numbers is
     *     greater or equal to each of them because is assuming what you want
     *     to prove.<P>
     * 
     *   <LI>
     *     There is no need to put asserts for each instruction you are
     *     writing because correctness has to be enforced by the code.
     *     Even more, there is no need to put asserts regarding conditions
     *     that are the result of a valid execution of other methods. At
     *     the end, there can be as many asserts as instructions.<P>
     * 
     *   <LI>
     *     If you are doing a big makeup of code, there is no sense in 
     *     writing asserts, as many they will be removed.<P>
     * 
     *   <LI>
     *     Asserts are not written to serve only at debugging time, but to
     *     help the people that will maintain your code.<P>
     * 
     *   <LI>
     *     There is no sense in asserting the legal grammar of a grammar
     *     because through a formal definition of the whole grammar, the
     *     legal values are the result of the grammar definition and the
     *     way it gets them.<P>
     * </UL>
     */ 
     
    
    public static void assertCondition(boolean cond, String msg) {
        try {
        	if (!cond) throw new AssertionFailureError(msg);
        } catch (AssertionFailureError x) {
        	throw new AssertionFailureError(msg);
        }
    }

    /**
     * Always fails with the given message.
     */
    
    public static void assertFailure(String msg) {
        assertCondition(false, msg);
    }

    /**
     * Always fails with an empty message.
     */
    
    public static void assertFailure() {
        assertFailure("");
    }

    /**
     * Prints the stack trace of t and fails with the given message.
     */
    
    public static void assertFailure(String msg, Throwable t) {
    	// The trace goes to standard error; the thrown error does not carry t.
    	t.printStackTrace();
        assertCondition(false, msg);
    }

    /**
     * Prints the stack trace of t and fails with an empty message.
     */
    
    public static void assertFailure(Throwable t) {
    	t.printStackTrace();
        assertFailure("", t);
    }

    /**
     * If cond is false, prints the stack trace to System.out and throws an
     * AssertionFailureError.
     */
    
    public static void internalAssert(boolean cond) {
    	try {
    		if (!cond) throw new AssertionFailureError("Internal error! ");
    	} catch (AssertionFailureError x) {
    		// The trace goes to System.out, and then the same error object is rethrown.
    		x.printStackTrace(System.out);
    		throw x;
    	}
    }

    /**
     * Always fails as an internal error.
     */
    
    public static void internalAssert() {
        internalAssert(false);
    }

    /**
     * If cond is false, prints the stack trace to System.out and throws an
     * AssertionFailureError with the given message.
     */
    
    public static void internalAssert(boolean cond, String msg) {
    	try {
    		if (!cond) throw new AssertionFailureError("Internal error! " + msg);
    	} catch (AssertionFailureError x) {
    		x.printStackTrace(System.out);
    		// The thrown error carries only msg. The "Internal error! " prefix appears only in the
    		// trace printed to System.out.
    		throw new AssertionFailureError(msg);
    	}
    }
    
    public static void unexpectedEx() {
    	// Always throws; call it where control should never arrive.
    	internalAssert(false, "unexpected exception.");
    }
    public static void unexEx(Exception e) {
    	// e is printed to standard error and is not attached to the thrown error.
    	e.printStackTrace();
    	internalAssert(false, "unexpected exception.");
    }
    
    public static void trace() {
    	// Turns on method-call tracing for the running JVM; nothing here turns it off.
    	Runtime.getRuntime().traceMethodCalls(true);
    }
}
