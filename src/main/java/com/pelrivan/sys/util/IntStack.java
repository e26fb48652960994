package com.pelrivan.sys.util;

import java.io.Serializable;

/**
 * Stack of ints kept in an IntVector. m_tos is the index of the top element, and -1 when the stack
 * is empty.
 */
public class IntStack implements Cloneable, Serializable {
	/**
	 * Creates a new empty stack.
	 */
	public IntStack() {
		m_vInt = new IntVector();
	}

	public void empty() {
		m_tos = -1;
		m_vInt.removeAllElements();
	}

	/**
	 * Looks at the top object of the stack without removing it from the stack.
	 */
	public int peek() {
		// On an empty stack this reads index -1, which throws ArrayIndexOutOfBoundsException.
		return m_vInt.elementAt(m_tos);
	}
	/**
	 * Overwrites the top value in place without changing the size.
	 */
	public void setTOPValue(int newvalue) {
		m_vInt.setElementAt(newvalue,m_tos);
	}

	/**
	 * Removes the object at the top of this stack and returns that object as
	 * the value of this function.
	 * 
	 * @return The object at the top of this stack (the last item of the
	 *         <tt>IntVector</tt> object)
	 */
	public int pop() throws EmptyException {
		int top = m_vInt.elementAt(m_tos);
		m_vInt.removeElementAt(m_tos--);
		return top;
	}

	/**
	 * Pushes an item onto the top of this stack.
	 */
	public void push(int i) {
		m_tos++;
		m_vInt.addElement(i);
	}

	public int size() {
		return m_tos + 1;
	}

	IntVector m_vInt = null;
	int m_tos = -1;
}
