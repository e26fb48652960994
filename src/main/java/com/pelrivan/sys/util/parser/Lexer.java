package com.pelrivan.sys.util.parser;

import com.pelrivan.sys.util.CompileException;

public abstract class Lexer
{
    public static final int TT_NONE = -2;
    public static final int LS_START = -1;
    public static final int TT_EOI = -1;
    public static final char ALC_CHAR = (char) -1;
    public static final char BFC_CHAR = (char) -2;

    /**
     * initialize this lexer. You must do this before any of the other lexer
     * methods are called
     * @param lexInput The string to lex
     * @param readFirstToken If true, the lexer will position to the beginning
     * of the first token
     * value
     */
    public void lexInit(String lexInput, boolean readFirstToken)
            throws CompileException
    {
        m_curTokenType = TT_NONE;
        m_nextTokenType = TT_NONE;
        m_curLexPos = 0;
        m_lexInput = lexInput;

        // Loading the first token fills the lookahead (m_nextTokenType). The current token stays
        // TT_NONE until mustBe or have advances.
        if(readFirstToken)
            getNextToken();
    }

    // The user must write this
    public abstract void getNextToken() throws CompileException;

    /**
     * set the list of characters that the lexer will recognize as white space.
     * The default is " \t\n\r"
     * @param whiteSpace A string, each character of which is considered white space
     */
    public void setWhiteSpace(String whiteSpace)
    {
        m_whiteSpace = whiteSpace;
    }

    /**
     * Skip all white space characters
     */
    public void stripWhiteSpace() throws CompileException
    {
        // This ends at end of input only because ALC_CHAR is not white space. Adding it through
        // setWhiteSpace would loop forever, since nextChar stops at the end.
        while (isWhiteSpace(getCurChar()))
        {
            nextChar();
        }
    }

    /**
     * Determine if a character is white space
     * @param c The character in question
     * @return true if the character is in the white space string
     */
    public boolean isWhiteSpace(char c)
    {
        boolean found = false;

        for (int i = 0; i < m_whiteSpace.length(); i++)  // non-static member ok here
        {
            if (c == m_whiteSpace.charAt(i))
            {
                found = true;
                break;
            }
        }

        return (found);
    }

    /**
     * advance the current position by one character
     */
    public void nextChar() throws CompileException
    {
        // The position is clamped at the input length, so repeated calls at the end keep
        // getCurChar returning ALC_CHAR.
        if (m_curLexPos != m_lexInput.length())
        {
            m_curLexPos++;
        }
    }

    /**
     * get the character at the current position
     * @return The character at the current position
     */
    public char getCurChar() throws CompileException
    {
        // The position ranges from -1 to the input length.
        if (m_curLexPos == m_lexInput.length()) //don't worry if both -1
        {
            return ALC_CHAR;
        }
        else if (m_curLexPos == -1)
        {
            return BFC_CHAR;
        }
        return (m_lexInput.charAt(m_curLexPos));
    }

    /**
     * Back up one character position
     */
    public void unGet()
    {
        // Backing up stops at -1, one before the first character, where getCurChar returns
        // BFC_CHAR.
        if (m_curLexPos != -1)
        {
            m_curLexPos--;
        }
    }

    //data
    /** lexing state
     */
    private int m_curLexPos = 0;
    private String m_lexInput;

    /** The list of characters considered to be whitespace by the lexer
     */
    private String m_whiteSpace = " \t\n\r";

    /**
     * "cur" is the last consumed token and "next" is the lookahead. Both are public so ParseUtil
     * can advance them.
     */
    public int m_curTokenType = TT_NONE;
    public int m_nextTokenType = TT_NONE;

    public StringBuffer m_sbCurTokenValue = new StringBuffer();
    public StringBuffer m_sbNextTokenValue = new StringBuffer();

    public int m_lexState = LS_START;
}
