package com.pelrivan.sys.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

/**
 * String helpers. The compact formats of String, StringBuffer and FlexStringBuffer are one format:
 * the length as a compact int, then each char as a compact int (StreamUtil), so a text written in
 * one form can be read back in another.
 */
public class StringUtil
{
    /**
     * The chars that String.trim() removes.
     */
    public static boolean isTrimmable(char c)
    {
        return c <= ' ';
    }

    /**
     * Compares two strings, ignoring case when ignoreCase is set. A null string sorts first.
     */
    public static int compare(boolean ignoreCase, String s1, String s2)
    {
        if (s1 == null || s2 == null)
            return (s1 == null ? 0 : 1) - (s2 == null ? 0 : 1);
        return ignoreCase ? s1.compareToIgnoreCase(s2) : s1.compareTo(s2);
    }

    /**
     * Compares two string buffers ignoring case.
     */
    public static int sbCompareI(StringBuffer sb1, StringBuffer sb2)
    {
        return sbPrefixCompareI(sb1, sb2, Integer.MAX_VALUE);
    }

    /**
     * Compares at most maxLen chars of two string buffers ignoring case; as
     * FlexStringBuffer.prefixCompareI, equal prefixes of maxLen chars compare equal.
     */
    public static int sbPrefixCompareI(StringBuffer sb1, StringBuffer sb2, int maxLen)
    {
        int len1 = sb1.length();
        int len2 = sb2.length();
        int shortest = Math.min(Math.min(len1, len2), maxLen);
        for (int i = 0; i < shortest; ++i)
        {
            int diff = Character.toLowerCase(sb1.charAt(i)) - Character.toLowerCase(sb2.charAt(i));
            if (diff != 0)
                return diff;
        }
        return shortest == maxLen ? 0 : len1 - len2;
    }

    public static void setSb(StringBuffer sb, String s)
    {
        sb.setLength(0);
        sb.append(s);
    }

    /**
     * A string of 1 to maxLength random lower-case letters.
     */
    public static String getRandomString(Random random, int maxLength)
    {
        int len = 1 + random.nextInt(maxLength);
        StringBuffer sb = new StringBuffer(len);
        for (int i = 0; i < len; ++i)
            sb.append((char) ('a' + random.nextInt(26)));
        return sb.toString();
    }

    public static void readCompactFSB(FlexStringBuffer fsb, DataInput in) throws IOException
    {
        fsb.setFromString(readCompactString(in));
    }

    public static void writeCompactFSB(FlexStringBuffer fsb, DataOutput out) throws IOException
    {
        int len = fsb.length();
        StreamUtil.writeCompactInt(len, out);
        for (int i = 0; i < len; ++i)
            StreamUtil.writeCompactInt(fsb.charAt(i), out);
    }

    public static void readCompactSB(DataInput in, StringBuffer sb) throws IOException
    {
        sb.append(readCompactString(in));
    }

    public static void writeCompactSB(StringBuffer sb, DataOutput out) throws IOException
    {
        writeCompactString(sb.toString(), out);
    }

    public static String readCompactString(DataInput in) throws IOException
    {
        int len = StreamUtil.readCompactInt(in);
        char[] chars = new char[len];
        for (int i = 0; i < len; ++i)
            chars[i] = (char) StreamUtil.readCompactInt(in);
        return new String(chars);
    }

    public static void writeCompactString(String s, DataOutput out) throws IOException
    {
        StreamUtil.writeCompactInt(s.length(), out);
        for (int i = 0; i < s.length(); ++i)
            StreamUtil.writeCompactInt(s.charAt(i), out);
    }

    public static String readCompactString(InputStream in) throws IOException
    {
        int len = StreamUtil.readCompactInt(in);
        char[] chars = new char[len];
        for (int i = 0; i < len; ++i)
            chars[i] = (char) StreamUtil.readCompactInt(in);
        return new String(chars);
    }

    public static void writeCompactString(String s, OutputStream out) throws IOException
    {
        StreamUtil.writeCompactInt(s.length(), out);
        for (int i = 0; i < s.length(); ++i)
            StreamUtil.writeCompactInt(s.charAt(i), out);
    }
}
