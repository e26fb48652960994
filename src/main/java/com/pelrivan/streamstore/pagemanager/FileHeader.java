/*
 * Reads and writes the boot header: a program id byte, a version byte, a boot flag byte and a
 * 16-byte description, 19 bytes in that order. load checks both id bytes against fixed values and
 * fails on a mismatch; save writes the same four fields. switchOnCommitLog and releaseCommitLog
 * update the field and then rewrite only the flag byte, in place at absolute offset 2, so the
 * header must begin at offset 0 of the stream they are given.
 */
package com.pelrivan.streamstore.pagemanager;

import com.pelrivan.sys.util.InvalidFileException;
import com.pelrivan.sys.util.Tracer;

import java.io.IOException;

class FileHeader implements CacheStreamable
{
    /**
     * Both ids are fixed at -1, so load rejects a stream whose first two bytes differ from these.
     */
    private static final byte PROGRAM_ID = (byte) -1;
    private static final byte VERSION_ID = (byte) -1;

    byte m_sSId = PROGRAM_ID;     // currently, hard coded
    byte m_versionId = VERSION_ID;
    /**
     * Its length, 16 for the built-in text, sets how many bytes load reads and save writes. load
     * fills the existing array rather than replacing it.
     */
    byte m_fileDescription[];
    /**
     * A new header starts as open; only load, setBootFlag and the commit-log methods change it.
     */
    private int m_bootFlag = Constant.Boot_FLAG_OPEN;

    FileHeader()
    {
        String fileDescription = "BlueStream Test1";
        m_fileDescription = fileDescription.getBytes();
    }

    /**
     * Reads in the order save writes: ssid, version, flag, description. An IOException,
     * including InvalidFileException for a wrong id, is passed to the caller.
     */
    public void load( CacheStream cs ) throws IOException
    {
        try
        {
            m_sSId = cs.readByte();
            if ( m_sSId != PROGRAM_ID )
                throw new InvalidFileException();
            m_versionId = cs.readByte();
            if ( m_versionId != VERSION_ID )
                throw new InvalidFileException();
            // readByte returns a signed byte widened to int, so the flag codes 1 to 3 come back
            // unchanged.
            m_bootFlag = cs.readByte();
            cs.readFully( m_fileDescription );
        }
        catch ( IOException ioe )
        {
            Tracer.trMe( ioe.getMessage() );
            throw ioe;
        }
    }

    public void save( CacheStream cs )
    {
        try
        {
            cs.writeByte( m_sSId );
            cs.writeByte( m_versionId );
            cs.writeByte( m_bootFlag );
            cs.write( m_fileDescription );
        }
        catch ( IOException ioe )
        {
            System.out.println(ioe.getMessage());
            // A write failure surfaces as PageSystemCorruptError, so save declares no checked
            // exception.
            throw new PageSystemCorruptError("Error persist file header");
        }
    }

    public int calcPersistSize()
    {
        return Constant.Boot_SSID_PERSIST_SIZE + Constant.Boot_VersionNum_PERSIST_SIZE +
               Constant.Boot_FLAG_PERSIST_SIZE + Constant.Boot_FileDescription_BYTE_COUNT;
    }

    void setBootFlag( int bootFlag )
    {
        // Only open and closed are accepted here; the in-commit value is set only by
        // switchOnCommitLog.
        if ( bootFlag == Constant.Boot_FLAG_OPEN || bootFlag == Constant.Boot_FLAG_CLOSE )
            m_bootFlag = bootFlag;
        else
            throw new PageSystemCorruptError(); // should use other kind of error
    }

    int getBootFlag()
    {
        return m_bootFlag;
    }



    void switchOnCommitLog( CacheStream fs )
    {
        try
        {
            m_bootFlag = Constant.Boot_FLAG_INCOMMIT;
            fs.seek( Constant.Boot_FLAG_POS );
            fs.writeByte( m_bootFlag );
        }
        catch ( IOException ioe ) // file seek error
        {
            throw new PageSystemCorruptError("Error persist commit log");
        }

    }

   void releaseCommitLog( CacheStream fs )
    {
        try
        {
            // This restores open, not closed, so afterwards the flag still reads as not normally
            // closed.
            m_bootFlag = Constant.Boot_FLAG_OPEN;
            fs.seek( Constant.Boot_FLAG_POS );
            fs.writeByte( m_bootFlag );
        }
        catch ( IOException ioe ) // file seek error
        {
            throw new PageSystemCorruptError("Error persist commit log");
        }
    }

}
