package com.pelrivan.sys.util;

/**
 * A class used to represent multiprecision integers that makes efficient
 * use of allocated space by allowing a number to occupy only part of
 * an array so that the arrays do not have to be reallocated as often.
 * When performing an operation with many iterations the array used to
 * hold a number is only increased when necessary and does not have to
 * be the same size as the number it represents. A mutable number allows
 * calculations to occur on the same number without having to create
 * a new number for every step in the calculation. Since BigIntegers cannot
 * perform calculations on themselves, it is possible to do direct
 * compares with MutableBigIntegers and BigIntegers or divisions with
 * MutableBigIntegers and longs without having to promote the values of
 * BigIntegers.
 */

class SignedMutableBigInteger extends MutableBigInteger {
    /**
     * The sign of this MutableBigInteger.
     */
    int sign = 1;

    // Constructors
    /**
     * The default constructor. An empty MutableBigInteger is created with
     * a one word capacity.
     */
    SignedMutableBigInteger() {
	super();
    }

    /**
     * Construct a new MutableBigInteger with a magnitude specified by
     * the int val.
     */
    SignedMutableBigInteger(int val) {
	super(val);
    }

    /**
     * Construct a new MutableBigInteger with a magnitude equal to the
     * specified MutableBigInteger.
     */
    SignedMutableBigInteger(MutableBigInteger val) {
	super(val);
    }
    
    // Arithmetic Operations
    /**
     * Signed addition built upon unsigned add and subtract.
     */
    void signedAdd(SignedMutableBigInteger addend) {
	// Like signs add magnitudes. Unlike signs subtract them, and the sign is scaled by subtract's
	// return value.
	if (sign == addend.sign)
	    add(addend);
	else
            sign = sign * subtract(addend);
	
    }
    
    /**
     * Signed addition built upon unsigned add and subtract.
     */
    void signedAdd(MutableBigInteger addend) {
	// A plain MutableBigInteger counts as non-negative, so only this number's sign decides between
	// add and subtract.
	if (sign == 1)
	    add(addend);
	else
            sign = sign * subtract(addend);
	
    }
    /**
     * Signed subtraction built upon unsigned add and subtract.
     */
    void signedSubtract(SignedMutableBigInteger addend) {
	// Like signs subtract magnitudes and scale the sign by subtract's result. Unlike signs add
	// magnitudes and keep this sign.
	if (sign == addend.sign)
            sign = sign * subtract(addend);
	else
	    add(addend); 
    }
    
    /**
     * Signed subtraction built upon unsigned add and subtract.
     */
    void signedSubtract(MutableBigInteger addend) {
	if (sign == 1)
            sign = sign * subtract(addend);
	else
	    add(addend); 
        // A zero result is forced positive so zero has a single sign.
        if (intLen == 0)
            sign = 1;
    }

    public String toString() {
        // Formatting goes through BigInteger with the tracked sign applied to the magnitude.
        return new BigInteger(this, sign).toString();
    }

}
