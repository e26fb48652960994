package com.pelrivan.sys.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Packs one flag per bit, eight to a byte: element i is bit (i % 8) of byte i / 8. The logical
 * size is set by the largest index ever written, not by the array length.
 */
public class BooleanSet implements DataStreamable
{
    public BooleanSet()
    {
        // 32 bits give a 4-byte array.
        this(32);
    }

    public BooleanSet(int initialCapacity)
    {
        FailUtil.assertCondition(initialCapacity > 0, "initialCapacity must be > 0");
        this.reset(initialCapacity);
    }

    /**
     * Previous contents are discarded.
     * If capacity is <= 0, then the set will
     * be empty.
     */
    public void reset(int capacity)
    {
        if (capacity > 0 )
        {
            // Rounds up to whole bytes. For example, capacity 20 gives 20 / 8 = 2, plus 1 for the
            // remainder, so 3 bytes.
            int initialLength = (capacity/8);
            if ((capacity % 8) > 0)
            {
                initialLength++;
            }

            m_array = new byte[initialLength];

            for (int i=0; i < initialLength; i++)
            {
                m_array[i] = 0;
            }
        }
        else
        {
            // With no positive capacity, the current array is kept and only its bits are cleared.
            this.setAllFalse();
        }

        // size() returns 0 again and get() throws until an element is set.
        m_largestIndexSoFar = EMPTY;
    }

    /**
     * True is indicated by 1.
     */
    public void set(int whichElement, boolean aFlag)
    {
        int offset=0;
        int byteOffset = this.findUnit(whichElement);

        // look if we need to extend it.
        if (byteOffset >= m_array.length)
        {
            // Always at least byteOffset + 1, so the target byte exists. For example, with 4
            // bytes, setting index 40 needs byte 5, and the new length is 5 + max(1, 1) = 6.
            int newLength = byteOffset + Math.max(1, m_array.length/4);
            this.resize(newLength);
        }

        if (aFlag)
        {
            byte lsbMask = this.makeSetMask(whichElement);
            m_array[byteOffset] |= lsbMask;
        }
        else
        {
            byte lsbMask = this.makeClearMask(whichElement);
            m_array[byteOffset] &= lsbMask;
        }

        // Clearing a bit never shrinks the size; the largest index only grows until reset.
        if (whichElement > m_largestIndexSoFar)
        {
            m_largestIndexSoFar = whichElement;
        }
    }

    public boolean get(int whichElement)
    {
        // Bounds follow the largest index set, not the array capacity, so unset bits inside the
        // array still throw above it.
        if (whichElement > m_largestIndexSoFar)
        {
            throw (new OutOfBoundsError());
        }

        int byteOffset = this.findUnit(whichElement);

        byte lsbMask = this.makeSetMask(whichElement);

        byte value = (byte) (m_array[byteOffset] & lsbMask);

        return (value == 0) ? false : true;     // 0 means false.
    }

    public int size()
    {
        return (m_largestIndexSoFar + 1);
    }

    public boolean equals(Object theOther)
    {
        // Only the byte arrays are compared. Sets with equal bits but different array lengths are
        // unequal, and the largest index is ignored.
        BooleanSet other = (BooleanSet) theOther;

        if (other.m_array.length != m_array.length)
        {
            return false;
        }

        for (int loop=0; loop < m_array.length; ++loop)
        {
            if (other.m_array[loop] != m_array[loop])
            {
                return false;
            }
        }

        return true;
    }

    public Object clone()
    {
        // capacity must cover the whole byte array, not just the used bits
        BooleanSet output = new BooleanSet(m_array.length * 8);

        for (int i=0; i < m_array.length; ++i)
        {
            output.m_array[i] = m_array[i];
        }
        // Copied so that size() and get() bounds match the source.
        output.m_largestIndexSoFar = m_largestIndexSoFar;

        return output;
    }

    public int hashCode()
    {
        int hashCode= 0;

        for (int i=0; i < m_array.length; ++i)
        {
            hashCode *= (m_array[i] + i);
        }

        return hashCode;
    }

    public void dataSave(DataOutput aStreamOut) throws IOException
    {
        // The stream holds an int length followed by that many bytes, then the largest index as
        // an int.
        int length = m_array.length;

        aStreamOut.writeInt(length);

        for (int i=0; i < length; i++)
        {
            aStreamOut.writeByte(m_array[i]);
        }
        aStreamOut.writeInt(m_largestIndexSoFar);
    }

    public void dataLoad(DataInput aStreamIn) throws IOException
    {
        int length = aStreamIn.readInt();
        // The loaded bytes and largest index replace the array and the size.
        m_array = new byte[length];

        for (int i=0; i < length; i++)
        {
            m_array[i] = aStreamIn.readByte();
        }
        m_largestIndexSoFar = aStreamIn.readInt();
    }

    private int findUnit(int index)
    {
        return (index / 8);
    }

    private byte makeSetMask(int bitIndex)
    {
        return cm_aBVSetMasks[bitIndex % 8];
    }

    private byte makeClearMask(int bitIndex)
    {
        return cm_aBVClearMasks[bitIndex % 8];
    }

    private void resize(int newLength)
    {
        // New bytes are zero, so elements past the old length read as false.
        byte[] newArray = new byte[newLength];
        int lengthToCopy = m_array.length;

        for (int i=0; i < lengthToCopy; ++i)
        {
            newArray[i] = m_array[i];
        }
        for (int i=lengthToCopy; i < newLength; ++i)
        {
            newArray[i] = 0;
        }

        m_array = newArray;

    }

    // Sets all elements in the vector as false.
    public void setAllFalse()
    {
        for (int i=0; i < m_array.length; i++)
        {
            m_array[i] = 0;
        }
    }

    // Equivalent of a & b; logical AND,
    public void and(BooleanSet other)
    {
        int myLastByte = 0;
        int hisLastByte = 0;
        // Only bytes up to the own largest index are touched. For example, own largest 20 (3
        // bytes) and other largest 5 (1 byte): byte 0 is ANDed, and bytes 1 and 2 are zeroed.
        int myLengthInBytes = m_largestIndexSoFar /8 + 1;
        int hisLengthInBytes = other.m_largestIndexSoFar/8 + 1;

        // AND each byte
        for (int i=0; i < myLengthInBytes; i++)
        {
            if (i < hisLengthInBytes)
            {
                m_array[i] &= other.m_array[i];
            }
            else
            {
                m_array[i] = 0;         // anything and nothing is nothing.
            }
        }
    }

    // Equivalent of a | b; logical OR,
    public void or(BooleanSet other)
    {
        int myLastByte = 0;
        int hisLastByte = 0;
        int myLengthInBytes = m_largestIndexSoFar /8 + 1;
        int hisLengthInBytes = other.m_largestIndexSoFar/8 + 1;

        // Extend our byte array and size if it need be.
        if (other.m_largestIndexSoFar > m_largestIndexSoFar)
        {
            // The array may already be long enough, in which case only the size changes.
            if (hisLengthInBytes > m_array.length)
            {
                this.resize(hisLengthInBytes);
            }
            // The result takes the other set's size when that size is larger.
            m_largestIndexSoFar = other.m_largestIndexSoFar;
            myLengthInBytes = other.m_largestIndexSoFar/8 + 1;
        }


        // OR each byte
        for (int i=0; i < myLengthInBytes && i < hisLengthInBytes; i++)
        {
            m_array[i] |= other.m_array[i];

        }
    }

    // Equivalent of !a,
    public void not()
    {
        // For example, largest index 10 gives 2 bytes: byte 0 is inverted whole, and bits 8 to 10
        // are flipped one at a time. Higher bits in the last byte stay unchanged.
        int lengthInBytes = m_largestIndexSoFar /8 + 1;

        // NOT each byte, except the last one
        for (int i=0; i < (lengthInBytes-1); i++)
        {
            m_array[i] = (byte) ~m_array[i];
        }

        // Now the last byte.
        for (int i=(8*(lengthInBytes-1));
             i <= m_largestIndexSoFar;
             i++)
        {
            if (get(i))
            {
                set(i, false);
            }
            else
            {
                set(i, true);
            }
        }
    }
    /**
     * Equivalent of a & !b; note that other is inverted in place.
     */
    public void setDiff(BooleanSet other)
    {
        // Order matters: other must be inverted before the AND.
        other.not();      // invert other.
        and(other);
    }

    public int firstTrueIndex()  throws EndReachedException
    {
        // Starting from -1 makes the scan begin at index 0.
        return this.nextTrueIndex(ONE_BEFORE_FIRST);
    }

    public int lastTrueIndex() throws EndReachedException
    {
        return this.prevTrueIndex(m_largestIndexSoFar + 1);
    }

    public int nextTrueIndex(int i)  throws EndReachedException
    {
        // start at i+1
        int offset = i + 1;

        // Throws EndReachedException when no true element lies after i within the size.
        while (offset <= m_largestIndexSoFar)
        {
            int unitNo = findUnit(offset);  // the index in m_array
            if (m_array[unitNo] == 0)
            {
                // There definitely no more '1's expected
                // in this byte, so perform some optimization.
                // Jump to the start of the next byte.
                offset = ((unitNo + 1)*8);
            }
            else
            {
                // This byte has a 1 in it, so lets check each of
                // the 8 bits to find it.
                boolean value = this.get(offset);

                if (value == true)
                {
                    return offset;
                }

                offset++;

            }
        }

        throw new EndReachedException();

    }

    public int prevTrueIndex(int i)     throws EndReachedException
    {
        // ONE_AFTER_LAST stands for one past the largest index, so the scan starts at that index.
        int startingIndex = ((i == ONE_AFTER_LAST) ? (m_largestIndexSoFar + 1): i);

        // start at i-1
        int offset = startingIndex - 1;

        while (offset >= 0)
        {
            int unitNo = findUnit(offset);  // the index in m_array
            if (m_array[unitNo] == 0)
            {
                // There definitely no more '1's expected
                // in this byte, so perform some optimization.
                // Jump to just before the start of this unit.
                offset = (unitNo*8) - 1;
            }
            else
            {
                // This byte has a 1 in it, so lets check each of
                // the 8 bits to find it.
                boolean value = this.get(offset);

                if (value == true)
                {
                    return offset;
                }

                offset--;

            }
        }

        throw new EndReachedException();
    }

    // MEMBERS
    // first 8 integer powers of 2 (only large enough for byte-level bits)
    private static final byte cm_aBVSetMasks[] = { 0x01, 0x02, 0x04, 0x08,
                                                  0x10, 0x20, 0x40, (byte) 0x80};
    /**
     * Each entry is the complement of the set mask at the same position.
     */
    private static final byte cm_aBVClearMasks[] = { (byte) 0xfe, (byte) 0xfd,
    		(byte) 0xfb, (byte) 0xf7,
    		(byte) 0xEF, (byte) 0xDF, (byte) 0xBF, (byte) 0x7F};

    private static final int EMPTY = -1;

    private byte m_array[];
    private int m_largestIndexSoFar = EMPTY;
    private final int BITS_PER_UNIT = 8;

    public static final int ONE_BEFORE_FIRST = EMPTY;
    /**
     * Equal to Integer.MAX_VALUE.
     */
    public static final int ONE_AFTER_LAST = 0x7FFFFFFF;
}
