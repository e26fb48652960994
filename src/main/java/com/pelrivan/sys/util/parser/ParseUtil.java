package com.pelrivan.sys.util.parser;

import com.pelrivan.sys.util.CompileException;

class ParseUtil
{

        /**
         * parser internal check. advance next token to current token
         */
        static void mustBe(Lexer lexer, int type) throws CompileException
        {
                // On a mismatch this throws before anything advances, so the lexer state is
                // unchanged.
                if (type != lexer.m_nextTokenType)
                {
                        throw new CompileException("Util Parser");
                }

                lexer.m_curTokenType = lexer.m_nextTokenType;
                // The value must be copied before getNextToken, which overwrites
                // m_sbNextTokenValue.
                copyNextToCurrent(lexer);

                lexer.getNextToken();

        }

        /**
         * copy the string value of the next token to the current token buffer
         */
        private static void copyNextToCurrent(Lexer lexer)
        {
                lexer.m_sbCurTokenValue.setLength(0);
                for (int i = 0; i < lexer.m_sbNextTokenValue.length(); i++)
                {
                        lexer.m_sbCurTokenValue.append(  lexer.m_sbNextTokenValue.charAt(i) );
                }
        }

        /**
         * returns true if the next token is of given type and
         * advances next to current
         */
        static boolean have(Lexer lexer, int type) throws CompileException
        {
                // Like mustBe, but without throwing: on no match the lexer is left untouched.
                if (type == lexer.m_nextTokenType)
                {
                        lexer.m_curTokenType = lexer.m_nextTokenType;
                        ParseUtil.copyNextToCurrent(lexer);
                        lexer.getNextToken();
                        return true;
                }
                else
                {
                        return false;
                }
        }

}
