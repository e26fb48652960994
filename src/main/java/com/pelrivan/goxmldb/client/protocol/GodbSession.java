/*
 * Speaks a binary request/reply protocol to a database server over one TCP socket, one blocking
 * exchange at a time. connect opens the socket, reads the server's greeting with a session id, and
 * logs in with an MD5 digest of the stored password joined with that id; the other request methods
 * use the streams it opens. Each request writes an opcode byte and its arguments, then calls
 * checkSuccess, which reads the reply's opcode and status byte or rethrows a server-sent
 * exception, before any payload is read. Server-side statements and result sets are addressed by
 * the integer ids wrapped in DbObjectId.
 */
package com.pelrivan.goxmldb.client.protocol;

import com.pelrivan.goxmldb.AuthenticationInfo;
import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.client.RemoteXPreparedStatement;
import com.pelrivan.goxmldb.client.RemoteXResultSet;
import com.pelrivan.goxmldb.client.RemoteXStatement;
import com.pelrivan.goxmldb.client.Session;
import com.pelrivan.goxmldb.common.DbObjectId;
import com.pelrivan.goxmldb.common.protocol.GodbProtocol;
import com.pelrivan.goxmldb.util.ECMap;
import com.pelrivan.goxmldb.util.ErrMsg;
import com.pelrivan.sys.util.DataIOStream;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.util.Md5;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.Socket;
import java.net.UnknownHostException;

public class GodbSession
    implements Session
{

    /**
     * Leaves every field at its default; host, port and credentials come from connect(auth, host,
     * port) or the setters, and the streams only from connect().
     */
    protected GodbSession()
    {
    }

    /**
     * Stores the target and credentials from auth, then runs the no-argument connect, so a later
     * connect() or a copy made by makeCopy can reconnect with the same settings.
     */
    public void connect(AuthenticationInfo auth, String host, int port)
        throws UnknownHostException, IOException, XDBException
    {
        this.host = host;
        this.port = port;
        username = auth.getUserName();
        encryptedPassword = auth.getEncryptedPassword();
        connect();
    }

    public void connect()
        throws UnknownHostException, IOException, XDBException
    {
        // The finally block below closes this socket unless every handshake step succeeds; on
        // success it stays open and is reached only through in and out.
        Socket clientSok = new Socket(host, port);
        boolean opened = false;
        try
        {
            in = new DataInputStream(clientSok.getInputStream());
            out = new DataOutputStream(clientSok.getOutputStream());
            // The server speaks first: nothing is written before this read, which expects a
            // greeting reply tagged with opcode 8.
            byte type = checkSuccess((byte)8);
            // Status 1 is success; any other status indexes GodbProtocol.StatusString and is
            // followed by a server message string, both placed in the thrown exception.
            if(type != 1)
                throw new XDBException(XDBException.EC_Processing, ErrMsg.MID_ActionFailed_2, GodbProtocol.StatusString[type], in.readUTF());
            try
            {
                // The server-chosen session id follows the greeting status; it salts the login
                // digest below and is later returned by getSessionId.
                sessionId = in.readInt();
            }
            catch(IOException e)
            {
                // A short or malformed payload after a success status is reported as a protocol
                // error, unlike failures while sending or reading the status, which go through
                // ECMap.
                throw new XDBException(XDBException.EC_Protocol, ErrMsg.MID_WrongBytesOnWire);
            }
            try
            {
                // The digest input is the stored password text followed by the decimal session id,
                // e.g. text p with id 42 gives the MD5 of p42, so the login reply depends on the
                // id the server just sent.
                Md5 md = new Md5((new StringBuffer()).append(encryptedPassword).append(Integer.toString(sessionId)).toString());
                // Login request: opcode 11, user name, then the digest string; the stored password
                // itself is not written.
                out.writeByte(11);
                out.writeUTF(username);
                out.writeUTF(md.getDigestString());
            }
            catch(IOException e)
            {
                // ECMap.getXDBEx supplies the exception thrown for an I/O failure while sending
                // the login.
                throw ECMap.getXDBEx(e);
            }
            // Login succeeds only if the reply to opcode 11 has status 1; otherwise the exception
            // skips the assignment to opened.
            type = checkSuccess((byte)11);
            if(type != 1)
                throw new XDBException(XDBException.EC_Processing, ErrMsg.MID_ActionFailed_2, GodbProtocol.StatusString[type], in.readUTF());
            connected = true;
            opened = true;
        }
        finally
        {
            // Any exception above leaves opened false, so the socket is closed here; a failure
            // while closing is dropped so the original exception propagates.
            if(!opened)
            {
                try
                {
                    clientSok.close();
                }
                catch(IOException ignored)
                {
                }
            }
        }
    }

    /**
     * Sends opcode 7 and checks the reply, then closes both streams in the finally block whether
     * or not the server confirmed; closing a socket's stream closes the socket, so the session
     * needs connect() again before reuse.
     */
    public void disconnect()
        throws IOException, XDBException
    {
        checkSocket();
        try
        {
            out.writeByte(7);
            byte type = checkSuccess((byte)7);
            if(type != 1)
                throw new XDBException(XDBException.EC_Processing, ErrMsg.MID_ActionFailed_2, GodbProtocol.StatusString[type], in.readUTF());
        }
        catch(IOException e)
        {
            throw ECMap.getXDBEx(e);
        }
        finally
        {
            in.close();
            out.close();
        }
    }

    /**
     * Sends opcode 9 and returns once the server reports status 1; the connection is not closed
     * here.
     */
    public void shutdownServer()
        throws XDBException
    {
        checkSocket();
        try
        {
            out.writeByte(9);
            byte type = checkSuccess((byte)9);
            if(type != 1)
                throw new XDBException(XDBException.EC_Processing, ErrMsg.MID_ActionFailed_2, GodbProtocol.StatusString[type], in.readUTF());
        }
        catch(IOException e)
        {
            throw ECMap.getXDBEx(e);
        }
    }

    /**
     * startTransaction, commit and rollback each send one opcode (1, 2, 3) with no arguments and
     * read back nothing beyond the status.
     */
    public void startTransaction()
        throws XDBException
    {
        checkSocket();
        try
        {
            out.writeByte(1);
            byte type = checkSuccess((byte)1);
            if(type != 1)
                throw new XDBException(XDBException.EC_Processing, ErrMsg.MID_ActionFailed_2, GodbProtocol.StatusString[type], in.readUTF());
        }
        catch(IOException e)
        {
            throw ECMap.getXDBEx(e);
        }
    }

    public void commit()
        throws XDBException
    {
        checkSocket();
        try
        {
            out.writeByte(2);
            byte type = checkSuccess((byte)2);
            if(type != 1)
                throw new XDBException(XDBException.EC_Processing, ErrMsg.MID_ActionFailed_2, GodbProtocol.StatusString[type], in.readUTF());
        }
        catch(IOException e)
        {
            throw ECMap.getXDBEx(e);
        }
    }

    public void rollback()
        throws XDBException
    {
        checkSocket();
        try
        {
            out.writeByte(3);
            byte type = checkSuccess((byte)3);
            if(type != 1)
                throw new XDBException(XDBException.EC_Processing, ErrMsg.MID_ActionFailed_2, GodbProtocol.StatusString[type], in.readUTF());
        }
        catch(IOException e)
        {
            throw ECMap.getXDBEx(e);
        }
    }

    /**
     * Opcode 4; the boolean is read only after the status has been checked, so an error reply is
     * not misread as the flag.
     */
    public boolean isTransactionActive()
        throws XDBException
    {
        checkSocket();
        try
        {
            out.writeByte(4);
            byte type = checkSuccess((byte)4);
            if(type != 1)
                throw new XDBException(XDBException.EC_Processing, ErrMsg.MID_ActionFailed_2, GodbProtocol.StatusString[type], in.readUTF());
        }
        catch(IOException e)
        {
            throw ECMap.getXDBEx(e);
        }
        try
        {
            return in.readBoolean();
        }
        catch(IOException e)
        {
            throw new XDBException(XDBException.EC_Protocol, ErrMsg.MID_WrongBytesOnWire);
        }
    }

    /**
     * Opcode 12 asks the server for a new statement; the int following the success status becomes
     * its DbObjectId, and the RemoteXStatement is built with this session.
     */
    public RemoteXStatement createStatement()
        throws XDBException
    {
        checkSocket();
        try
        {
            out.writeByte(12);
            byte type = checkSuccess((byte)12);
            if(type != 1)
                throw new XDBException(XDBException.EC_Processing, ErrMsg.MID_ActionFailed_2, GodbProtocol.StatusString[type], in.readUTF());
        }
        catch(IOException e)
        {
            throw ECMap.getXDBEx(e);
        }

        try
        {
            return new RemoteXStatement(new DbObjectId(in.readInt()), this);
        }
        catch(IOException e)
        {
            throw new XDBException(XDBException.EC_Protocol, ErrMsg.MID_WrongBytesOnWire);
        }
    }

    /**
     * Opcode 16 sends the query text for the server to prepare; the int id in the reply names the
     * prepared statement in later fsbSetParam and executePreparedStatement calls.
     */
    public RemoteXPreparedStatement prepareStatement(String query)
        throws XDBException
    {
        checkSocket();
        try
        {
            out.writeByte(16);
            // writeUTF encodes modified UTF-8 behind a two-byte length, so text over 65535 encoded
            // bytes raises UTFDataFormatException, an IOException that reaches the ECMap catch.
            out.writeUTF(query);
            byte type = checkSuccess((byte)16);
            if(type != 1)
                throw new XDBException(XDBException.EC_Processing, ErrMsg.MID_ActionFailed_2, GodbProtocol.StatusString[type], in.readUTF());
        }
        catch(IOException e)
        {
            throw ECMap.getXDBEx(e);
        }

        try
        {
            return new RemoteXPreparedStatement(new DbObjectId(in.readInt()), this);
        }
        catch(IOException e)
        {
            throw new XDBException(XDBException.EC_Protocol, ErrMsg.MID_WrongBytesOnWire);
        }
    }

    /**
     * Opcode 5 with statement id, query text and flags in that order; the reply carries the id of
     * a new result set, whose blocks are fetched with getResults using that id.
     */
    public RemoteXResultSet executeStatement(DbObjectId statementId, String query, short flags)
        throws XDBException
    {
        checkSocket();
        try
        {
            out.writeByte(5);
            out.writeInt(statementId.getValue());
            out.writeUTF(query);
            out.writeShort(flags);
            byte type = checkSuccess((byte)5);
            if(type != 1)
                throw new XDBException(XDBException.EC_Processing, ErrMsg.MID_ActionFailed_2, GodbProtocol.StatusString[type], in.readUTF());
        }
        catch(IOException e)
        {
            throw ECMap.getXDBEx(e);
        }

        try
        {
            return new RemoteXResultSet(new DbObjectId(in.readInt()), this);
        }
        catch(IOException e)
        {
            throw new XDBException(XDBException.EC_Protocol, ErrMsg.MID_WrongBytesOnWire);
        }
    }

    /**
     * Opcode 17 runs a prepared statement whose parameters were bound through fsbSetParam; only
     * the prepared id and flags are sent, no query text.
     */
    public RemoteXResultSet executePreparedStatement(DbObjectId preparedId, short flags)
        throws XDBException
    {
        checkSocket();
        try
        {
            out.writeByte(17);
            out.writeInt(preparedId.getValue());
            out.writeShort(flags);
            byte type = checkSuccess((byte)17);
            if(type != 1)
                throw new XDBException(XDBException.EC_Processing, ErrMsg.MID_ActionFailed_2, GodbProtocol.StatusString[type], in.readUTF());
        }
        catch(IOException e)
        {
            throw ECMap.getXDBEx(e);
        }

        try
        {
            return new RemoteXResultSet(new DbObjectId(in.readInt()), this);
        }
        catch(IOException e)
        {
            throw new XDBException(XDBException.EC_Protocol, ErrMsg.MID_WrongBytesOnWire);
        }
    }

    /**
     * Opcode 13 carries the session id given by the caller along with the statement id, so the
     * request names the owning session explicitly; the boolean in the reply is returned as is.
     */
    public boolean cancelStatement(int sessionId, DbObjectId statementId)
        throws XDBException
    {
        checkSocket();
        try
        {
            out.writeByte(13);
            out.writeInt(sessionId);
            out.writeInt(statementId.getValue());
            byte type = checkSuccess((byte)13);
            if(type != 1)
                throw new XDBException(XDBException.EC_Processing, ErrMsg.MID_ActionFailed_2, GodbProtocol.StatusString[type], in.readUTF());
        }
        catch(IOException e)
        {
            throw ECMap.getXDBEx(e);
        }
        try
        {
            return in.readBoolean();
        }
        catch(IOException e)
        {
            throw new XDBException(XDBException.EC_Protocol, ErrMsg.MID_WrongBytesOnWire);
        }
    }

    /**
     * Opcode 14 with the statement id; nothing follows the status.
     */
    public void closeStatement(DbObjectId statementId)
        throws XDBException
    {
        checkSocket();
        try
        {
            out.writeByte(14);
            out.writeInt(statementId.getValue());
            byte type = checkSuccess((byte)14);
            if(type != 1)
                throw new XDBException(XDBException.EC_Processing, ErrMsg.MID_ActionFailed_2, GodbProtocol.StatusString[type], in.readUTF());
        }
        catch(IOException e)
        {
            throw ECMap.getXDBEx(e);
        }
    }

    /**
     * Opcode 18 binds one named parameter; the buffer is sent as a single writeUTF string, so the
     * 65535-byte modified UTF-8 limit applies to the value.
     */
    public void fsbSetParam(DbObjectId preparedId, String paramName, FlexStringBuffer value)
        throws XDBException
    {
        checkSocket();
        try
        {
            out.writeByte(18);
            out.writeInt(preparedId.getValue());
            out.writeUTF(paramName);
            out.writeUTF(value.toString());
            byte type = checkSuccess((byte)18);
            if(type != 1)
                throw new XDBException(XDBException.EC_Processing, ErrMsg.MID_ActionFailed_2, GodbProtocol.StatusString[type], in.readUTF());
        }
        catch(IOException e)
        {
            throw ECMap.getXDBEx(e);
        }
    }

    /**
     * Fetches the next block of a result set with opcode 6 into the caller's stream; returns false
     * when the server reports no more data.
     */
    public boolean getResults(DbObjectId resultSetId, DataIOStream stream)
        throws XDBException
    {
        checkSocket();
        try
        {
            out.writeByte(6);
            out.writeInt(resultSetId.getValue());
            byte type = checkSuccess((byte)6);
            if(type != 1)
                throw new XDBException(XDBException.EC_Processing, ErrMsg.MID_ActionFailed_2, GodbProtocol.StatusString[type], in.readUTF());
        }
		catch(IOException e)
        {
            throw ECMap.getXDBEx(e);
        }
        int size;
        // The caller's stream is emptied first, so after a false return it holds nothing and after
        // a true return it holds only the new block.
        stream.setSize(0);
        try
        {
            boolean hasNext = in.readBoolean();
            if(hasNext == true)
            {
                // The block arrives as an int length and that many bytes and is stored in the same
                // shape, e.g. size 3 leaves 7 bytes in stream: the 4-byte int 3, then the 3 data
                // bytes.
                size = in.readInt();
                byte data[] = new byte[size];
                // readFully blocks until all size bytes arrive and throws EOFException if the
                // socket ends first, which becomes the protocol error below.
                in.readFully(data);
                stream.writeInt(size);
                stream.write(data);
            }
            return hasNext;
        }
		catch(IOException e)
        {
            throw new XDBException(XDBException.EC_Protocol, ErrMsg.MID_WrongBytesOnWire);
        }
    }

    /**
     * Opcode 10 with the result set id; only the status is read back.
     */
    public void resetResults(DbObjectId resultSetId)
		throws XDBException
    {
        checkSocket();
        try
        {
            out.writeByte(10);
            out.writeInt(resultSetId.getValue());
            byte type = checkSuccess((byte)10);
            if(type != 1)
                throw new XDBException(XDBException.EC_Processing, ErrMsg.MID_ActionFailed_2, GodbProtocol.StatusString[type], in.readUTF());
        }
		catch(IOException e)
        {
            throw ECMap.getXDBEx(e);
        }
    }

    /**
     * Same exchange as resetResults but with opcode 15.
     */
    public void closeResultSet(DbObjectId resultSetId)
		throws XDBException
    {
        checkSocket();
        try
        {
            out.writeByte(15);
            out.writeInt(resultSetId.getValue());
            byte type = checkSuccess((byte)15);
            if(type != 1)
                throw new XDBException(XDBException.EC_Processing, ErrMsg.MID_ActionFailed_2, GodbProtocol.StatusString[type], in.readUTF());
        }
		catch(IOException e)
        {
            throw ECMap.getXDBEx(e);
        }
    }

    /**
     * Opcode 19 with a starting id; the reply is one length-prefixed block read fully into memory
     * and returned as a DataInput, so the caller parses it while the socket is free for further
     * requests.
     */
    public DataInput getStringTable(int startId) throws XDBException
    {
        checkSocket();
        try
        {
            out.writeByte(19);
            out.writeInt(startId);
            byte type = checkSuccess((byte)19);
            if(type != 1)
                throw new XDBException(XDBException.EC_Processing, ErrMsg.MID_ActionFailed_2, GodbProtocol.StatusString[type], in.readUTF());
        }
        catch(IOException e)
        {
            throw ECMap.getXDBEx(e);
        }
        try
        {
            byte data[] = new byte[in.readInt()];
            in.readFully(data);
            return new DataInputStream(new ByteArrayInputStream(data));
        }
		catch(IOException e)
        {
            throw new XDBException(XDBException.EC_Protocol, ErrMsg.MID_WrongBytesOnWire);
        }
    }

    /**
     * Like the getters that follow (opcodes 21, 24, 22, 31), sends only its opcode, 20, and
     * returns the one string after the success status.
     */
    public String getDatabaseInfos()
		throws XDBException
    {
        checkSocket();
        try
        {
            out.writeByte(20);
            byte type = checkSuccess((byte)20);
            if(type != 1)
                throw new XDBException(XDBException.EC_Processing, ErrMsg.MID_ActionFailed_2, GodbProtocol.StatusString[type], in.readUTF());
        }
		catch(IOException e)
        {
            throw ECMap.getXDBEx(e);
        }

        try
        {
            return in.readUTF();
        }
		catch(IOException e)
        {
            throw new XDBException(XDBException.EC_Protocol, ErrMsg.MID_WrongBytesOnWire);
        }
    }

    public String getSchemaInfos()
		throws XDBException
    {
        checkSocket();
        try
        {
            out.writeByte(21);
            byte type = checkSuccess((byte)21);
            if(type != 1)
                throw new XDBException(XDBException.EC_Processing, ErrMsg.MID_ActionFailed_2, GodbProtocol.StatusString[type], in.readUTF());
        }
		catch(IOException e)
        {
            throw ECMap.getXDBEx(e);
        }

        try
        {
            return in.readUTF();
        }
		catch(IOException e)
        {
            throw new XDBException(XDBException.EC_Protocol, ErrMsg.MID_WrongBytesOnWire);
        }
    }

	public String getLogInfos()
		throws XDBException
	{
		checkSocket();
		try
        {
            out.writeByte(24);
            byte type = checkSuccess((byte)24);
            if(type != 1)
                throw new XDBException(XDBException.EC_Processing, ErrMsg.MID_ActionFailed_2, GodbProtocol.StatusString[type], in.readUTF());
        }
		catch(IOException e)
        {
            throw ECMap.getXDBEx(e);
        }

		try
        {
            return in.readUTF();
        }
		catch(IOException e)
        {
            throw new XDBException(XDBException.EC_Protocol, ErrMsg.MID_WrongBytesOnWire);
        }
	}

    public String getUserInfos()
		throws XDBException
    {
        checkSocket();
        try
        {
            out.writeByte(22);
            byte type = checkSuccess((byte)22);
            if(type != 1)
                throw new XDBException(XDBException.EC_Processing, ErrMsg.MID_ActionFailed_2, GodbProtocol.StatusString[type], in.readUTF());
        }
		catch(IOException e)
        {
            throw ECMap.getXDBEx(e);
        }
        try
        {
            return in.readUTF();
        }
		catch(IOException e)
        {
            throw new XDBException(XDBException.EC_Protocol, ErrMsg.MID_WrongBytesOnWire);
        }
    }

    public String getUserPermissions()
		throws XDBException
    {
        checkSocket();
        try
        {
            out.writeByte(31);
            byte type = checkSuccess((byte)31);
            if(type != 1)
                throw new XDBException(XDBException.EC_Processing, ErrMsg.MID_ActionFailed_2, GodbProtocol.StatusString[type], in.readUTF());
        }
		catch(IOException e)
        {
            throw ECMap.getXDBEx(e);
        }
        try
        {
            return in.readUTF();
        }
		catch(IOException e)
        {
            throw new XDBException(XDBException.EC_Protocol, ErrMsg.MID_WrongBytesOnWire);
        }
    }

	/**
	 * Opcode 25 sends the log name then the line count; the answer comes back as one readUTF
	 * string, so it is bounded by the 65535-byte modified UTF-8 length.
	 */
	public String getLogContent(String logName, int lineCount)
		throws XDBException
	{
		checkSocket();
        try
        {
            out.writeByte(25);
			out.writeUTF(logName);
			out.writeInt(lineCount);
            byte type = checkSuccess((byte)25);
            if(type != 1)
                throw new XDBException(XDBException.EC_Processing, ErrMsg.MID_ActionFailed_2, GodbProtocol.StatusString[type], in.readUTF());
        }
		catch(IOException e)
        {
            throw ECMap.getXDBEx(e);
        }

        try
        {
            return in.readUTF();
        }
		catch(IOException e)
        {
            throw new XDBException(XDBException.EC_Protocol, ErrMsg.MID_WrongBytesOnWire);
        }
	}

    /**
     * Opcode 26 sends the new user's name and password as given, without the digest applied at
     * login.
     */
    public void createUser(String newUserName, String newUserPassword)
		throws XDBException
    {
        checkSocket();
        try
        {
            out.writeByte(26);
            out.writeUTF(newUserName);
            out.writeUTF(newUserPassword);
            byte type = checkSuccess((byte)26);
            if(type != 1)
                throw new XDBException(XDBException.EC_Processing, ErrMsg.MID_ActionFailed_2, GodbProtocol.StatusString[type], in.readUTF());
        }
		catch(IOException e)
        {
            throw ECMap.getXDBEx(e);
        }
    }

    public void deleteUser(String deleteUserName)
		throws XDBException
    {
        checkSocket();
        try
        {
            out.writeByte(27);
            out.writeUTF(deleteUserName);
            byte type = checkSuccess((byte)27);
            if(type != 1)
                throw new XDBException(XDBException.EC_Processing, ErrMsg.MID_ActionFailed_2, GodbProtocol.StatusString[type], in.readUTF());
        }
		catch(IOException e)
        {
            throw ECMap.getXDBEx(e);
        }
    }

    /**
     * Opcode 28 writes five strings whose order is the wire format: name, ext, targetUri, origLoc,
     * schema text; the text is limited by writeUTF's 65535-byte encoding.
     */
    public void addSchema(String schemaName, String ext, String targetUri, String origLoc, String schemaText)
		throws XDBException
    {
        checkSocket();
        try
        {
            out.writeByte(28);
			out.writeUTF(schemaName);
			out.writeUTF(ext);
			out.writeUTF(targetUri);
			out.writeUTF(origLoc);
			out.writeUTF(schemaText);
            byte type = checkSuccess((byte)28);
            if(type != 1)
                throw new XDBException(XDBException.EC_Processing, ErrMsg.MID_ActionFailed_2, GodbProtocol.StatusString[type], in.readUTF());
        }
		catch(IOException e)
        {
            throw ECMap.getXDBEx(e);
        }
    }

    /**
     * Opcode 29; the schema text arrives as one readUTF string and is wrapped in a new
     * FlexStringBuffer.
     */
    public FlexStringBuffer getSchemaText(String schemaName)
		throws XDBException
    {
        FlexStringBuffer source;
        checkSocket();
        try
        {
            out.writeByte(29);
			out.writeUTF(schemaName);
            byte type = checkSuccess((byte)29);
            if(type != 1)
                throw new XDBException(XDBException.EC_Processing, ErrMsg.MID_ActionFailed_2, GodbProtocol.StatusString[type], in.readUTF());
        }
		catch(IOException e)
        {
            throw ECMap.getXDBEx(e);
        }
        try
        {
            source = new FlexStringBuffer(in.readUTF());
        }
        catch(IOException e)
        {
            throw new XDBException(XDBException.EC_Protocol, ErrMsg.MID_WrongBytesOnWire);
        }
        return source;
    }

    /**
     * Opcode 30 with the schema name; only the status is read back.
     */
    public void removeSchema(String schemaName)
		throws XDBException
    {
        checkSocket();
        try
        {
            out.writeByte(30);
			out.writeUTF(schemaName);
            byte type = checkSuccess((byte)30);
            if(type != 1)
                throw new XDBException(XDBException.EC_Processing, ErrMsg.MID_ActionFailed_2, GodbProtocol.StatusString[type], in.readUTF());
        }
		catch(IOException e)
        {
            throw ECMap.getXDBEx(e);
        }
    }
	
    public void checkSocket()
    {
    }

    /**
     * Builds an unconnected session with the same host, port, user name and stored password;
     * sessionId and streams are not copied, so connect() must run on the copy before any request.
     */
    public Session makeCopy()
    {
        GodbSession s = new GodbSession();
        s.setHost(host);
        s.setPort(port);
        s.setUsername(username);
        s.setPassword(encryptedPassword);
        return s;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public void setPassword(String password)
    {
        encryptedPassword = password;
    }

    /**
     * Returns the id read from the most recent greeting, or 0 if none has been read.
     */
    public int getSessionId()
    {
        return sessionId;
    }

    /**
     * Reads a reply header: if the first byte echoes reqType, the second byte, the status, is
     * returned for the caller to compare with 1.
     */
    private byte checkSuccess(byte reqType)
        throws XDBException
    {
        try
        {
            byte rtnType = in.readByte();
            if(rtnType == reqType)
            {
                return in.readByte();
            }
            switch(rtnType)
            {
            // Reply type 100 carries a serialized exception instead of a status; it is read
            // through an ObjectInputStream layered on in and thrown, so the caller's status check
            // never runs.
            case 100:
                throw (XDBException)new ObjectInputStream(in) {
                    protected Class<?> resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException
                    {
                        String name = desc.getName();
                        // Allowed are primitive arrays such as [I, and classes or arrays of them
                        // under java. or com.pelrivan.: e.g. [Ljava.lang.String; strips to
                        // java.lang.String; and passes, while org.example.Foo is rejected before
                        // loading.
                        if(!name.matches("\\[+[ZBCSIJFD]") && !name.replaceFirst("^\\[+L", "").matches("(java|com\\.pelrivan)\\..*"))
                            throw new InvalidClassException(name, "Class not allowed in error response");
                        return super.resolveClass(desc);
                    }

                    protected Class<?> resolveProxyClass(String[] interfaces)
                        throws IOException, ClassNotFoundException
                    {
                        // Dynamic proxy classes are refused in every case.
                        throw new InvalidClassException("proxy", "Class not allowed in error response");
                    }
                }.readObject();
            default:
                // Any other reply type, neither the echoed opcode nor 100, means the stream is out
                // of step with the request.
                throw new XDBException(XDBException.EC_Protocol, ErrMsg.MID_WrongMessageOnWire);
            }
        }
        catch(IOException e)
        {
            throw ECMap.getXDBEx(e);
        }
        catch(ClassNotFoundException e)
        {
            // Raised when an allowed class named in an error reply cannot be loaded on the client.
            throw ECMap.getXDBEx(e);
        }
    }

    /**
     * Streams over the socket, null until connect() runs; every request writes to out and reads
     * its reply from in.
     */
    private DataInputStream in;
    private DataOutputStream out;
    private String username;
    /**
     * Password text as given by AuthenticationInfo or setPassword; connect sends only its digest
     * with sessionId.
     */
    private String encryptedPassword;
    private String host;
    private int port;
    private int sessionId;
    private boolean connected;
}
