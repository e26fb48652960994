package com.pelrivan.sys.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * A set of static methods for serializing data to/from a standard transform
 * Data Input/Output Stream.
 * 
 * The serialized streams may be written to a file and read from it too.
 */
public class StreamUtil
{
    /**
     * Writes the date to a stream.
     */
    public static void writeDate(DataOutput ds, Date date) throws IOException
    {
        // Only the millisecond value is stored, in 8 bytes.
        ds.writeLong(date.getTime());
    }

    /**
     * Reads the date from a stream.
     */
    public static Date readDate(DataInput ds) throws IOException
    {
        return new Date(ds.readLong());
    }

    /**
     * Writes a BigInteger to a data output stream.
     */
    public static void writeBigInteger(DataOutput ds, java.math.BigInteger x) throws IOException
    {
        // Format: one length byte, then the big-endian two's-complement bytes of toByteArray.
        // Example: 255 is written as length 2 with bytes 00 FF.
        byte bytes[] = x.toByteArray();
        if (bytes.length > 255)
            throw new IOException("BigInteger too large to store.");
        ds.writeByte((byte) bytes.length);
        ds.write(bytes);
    }

    /**
     * Reads a BigInteger from a data input stream.
     */
    public static java.math.BigInteger readBigInteger(DataInput ds) throws IOException
    {
        int len = ds.readUnsignedByte();
        byte bytes[] = new byte[len];
        ds.readFully(bytes);
        return new java.math.BigInteger(bytes);
    }

    /**
     * Writes a BigDecimal to a data output stream.
     */
    public static void writeBigDecimal(DataOutput ds, java.math.BigDecimal d) throws IOException
    {
        // Stored as its decimal string via writeUTF, which uses a 2-byte length and modified
        // UTF-8.
        ds.writeUTF(d.toString());
    }

    /**
     * Reads a BigDecimal from a data input stream.
     */
    public static java.math.BigDecimal readBigDecimal(DataInput ds) throws IOException
    {
        return new java.math.BigDecimal(ds.readUTF());
    }

    /**
     * Writes an integer in a variable length encoding, to an output stream.
     * Takes a maximum of 5 bytes to encode an int quantity.
     */
    public static void writeCompactInt(int n, OutputStream os) throws IOException
    {
        // Big-endian groups of 7 bits, with the high bit set on every byte but the last. Example:
        // 300 becomes 0x82 0x2C. Only non-negative values take this form.
        int i = n;
        if(i >= 128)
        {
            if(i >= 16384)
            {
                if(i >= 2097152)
                {
                    if(i >= 0x10000000)
                    {
                        // The fifth byte exists only from 2^28 up. It carries bits 28 to 30, at
                        // most 7, since an int is below 2^31.
                        os.write(i >> 28 | 0x80);
                        i &= 0xfffffff;
                    }
                    os.write(i >> 21 | 0x80);
                    i &= 0x1fffff;
                }
                os.write(i >> 14 | 0x80);
                i &= 0x3fff;
            }
            os.write(i >> 7 | 0x80);
            i &= 0x7f;
        }
        os.write(i);
    }

    /**
     * Reads an integer in a variable length compact encoding.
     */
    public static int readCompactInt(InputStream is) throws IOException
    {
        // Reverses writeCompactInt by shifting in 7 bits per byte until a byte below 128 ends the
        // value.
        int b = is.read();
        if(b < 0)
            throw new EOFException();
        int n = b & 0x7f;
        while(b > 127)
        {
            b = is.read();
            if(b < 0)
                throw new EOFException();
            n = n << 7 | b & 0x7f;
        }
        return n;
    }

    /**
     * Writes an integer in a variable length encoding, to a data output stream.
     * Takes a maximum of 5 bytes to encode an int quantity.
     */
    public static void writeCompactInt(int n, DataOutput ds) throws IOException
    {
        int i = n;
        if(i >= 128)
        {
            if(i >= 16384)
            {
                if(i >= 2097152)
                {
                    if(i >= 0x10000000)
                    {
                        ds.writeByte(i >> 28 | 0x80);
                        i &= 0xfffffff;
                    }
                    ds.writeByte(i >> 21 | 0x80);
                    i &= 0x1fffff;
                }
                ds.writeByte(i >> 14 | 0x80);
                i &= 0x3fff;
            }
            ds.writeByte(i >> 7 | 0x80);
            i &= 0x7f;
        }
        ds.writeByte(i);
    }

    /**
     * Reads an integer in a variable length compact encoding.
     */
    public static int readCompactInt(DataInput ds) throws IOException
    {
        // Unsigned reads keep bytes like 0x82 at 130 for the loop test. End of input throws
        // EOFException.
        int b = ds.readUnsignedByte();
        int n = b & 0x7f;
        while(b > 127)
        {
            b = ds.readUnsignedByte();
            n = n << 7 | b & 0x7f;
        }
        return n;
    }
}
