/*
 * Evaluates one command-line expression of decimal integers joined by '+' and prints the sum.
 * executeExpression primes the lexer so the first token waits in the next-token fields, then calls
 * the recursive expr. Each ParseUtil mustBe or have call copies the next token to current and
 * calls getNextToken to refill it. expr adds a term to the rest, so sums build right to left.
 */
package com.pelrivan.sys.util.parser;

import com.pelrivan.sys.util.CompileException;
import com.pelrivan.sys.util.FailUtil;

/**
 * example parser which adds ints.
 */
public class ExampleParser extends Lexer
{
        public static void main(String[] args)
        {
            FailUtil.assertCondition(args.length == 1,"must pass one argument");
            new ExampleParser().executeExpression(args[0]);
        }

	public void executeExpression(String s)
	{
        	try
        	{
            		lexInit(s, true);
	    		// For "1+2", term consumes 1, have misses EOI, mustBe takes the plus, and the
	    		// recursive expr returns 2, giving 3.
	    		int sum = expr();
            		System.out.println("Answer to " + s + " is " + sum);
        	}
        	catch (java.lang.Exception e)
        	{
                        // Reached on a CompileException from a bad token or a
                        // NumberFormatException from decode.
                        FailUtil.assertCondition(false, "executeExpression: error");
        	}
	}

        //parser
        private int expr() throws CompileException
        {
                int operand = term();

                if (ParseUtil.have(this, TT_EOI))
                {
                        return operand;
                }
                ParseUtil.mustBe(this, TT_PLUS);
                //but expr could be only a term ,...
                return operand + expr();
        }

        private int term() throws CompileException
        {
                //mustbe integer...
                ParseUtil.mustBe(this, TT_INTEGER);
                // A leading zero makes decode read octal, so "010" yields 8.
                return Integer.decode(m_sbCurTokenValue.toString()).intValue();
        }

        //lexer
    public void getNextToken() throws CompileException
    {
        // Cleared so digits of the previous token do not carry over.
        m_sbNextTokenValue.setLength(0);
        char c;

        stripWhiteSpace();

        boolean stop = false;
        m_lexState = LS_START;

        while (!stop)
        {
            c = getCurChar();

            switch (m_lexState)
            {
            case LS_START:
                if (c == ALC_CHAR)
                {
                    m_nextTokenType = TT_EOI;
                    stop = true;
                }
                else if (Character.isDigit(c))
                {
                    m_lexState = LS_INTEGER;
                    m_sbNextTokenValue.append(c);
                    nextChar();
                }
                else if (c == '+')
                {
                    m_nextTokenType = TT_PLUS;
                    stop = true;
                    nextChar();
                }
                else
                {
                    // Any other character, such as '-', rejects the input.
                    throw new CompileException();
                }
                break;

            case LS_INTEGER:
                if (Character.isDigit(c))
                {
                    m_sbNextTokenValue.append(c);
                    nextChar();
                }
                else
                {
                    // The non-digit is left unconsumed so it starts the next token.
                    m_nextTokenType = TT_INTEGER;
                    stop = true;
                }

                break;

            default:
                FailUtil.internalAssert(false, "Invalid lex state");
                break;
            }
        }
    }

        /**
         * Differs from LS_START, which is -1, so the switch can tell the states apart.
         */
        private static final int LS_INTEGER = 0;

        private static int TT_INTEGER = 0;
        private static int TT_PLUS = 1;
}
