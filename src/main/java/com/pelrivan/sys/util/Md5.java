/*
 * The constructor digests the text's UTF-8 bytes once; getDigestString turns the stored bytes into
 * hex, high nibble first.
 */
package com.pelrivan.sys.util;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The MD5 digest of a text (its UTF-8 bytes), as 32 lower-case hex digits.
 */
public class Md5
{
    public Md5(String text) throws IOException
    {
        try
        {
            m_digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IOException(e.toString());
        }
    }

    public String getDigestString()
    {
        StringBuffer sb = new StringBuffer(32);
        for (int i = 0; i < m_digest.length; ++i)
        {
            // The & 0xf drops the sign bits: byte -91 >> 4 is -6, and -6 & 0xf is 10, digit 'a'.
            sb.append(Character.forDigit((m_digest[i] >> 4) & 0xf, 16));
            sb.append(Character.forDigit(m_digest[i] & 0xf, 16));
        }
        return sb.toString();
    }

    private byte[] m_digest;
}
