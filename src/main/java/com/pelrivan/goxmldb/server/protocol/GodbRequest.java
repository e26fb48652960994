/*
 * Translates between a binary wire protocol and server Job objects. read takes one type byte from
 * the input stream, calls the handle method for that code, which reads the job's arguments in a
 * fixed order, and returns the filled but unrun Job. After the job has run, respond buffers the
 * type code looked up in the static jobType map, the status byte, and either the job's result
 * fields or its failure message, then writes the whole buffer to the output stream. The byte codes
 * in jobType, in read's switch and in prepareJobResponse's switch must agree. errorRespond writes
 * a marker byte and a serialized exception straight to the output stream.
 */
package com.pelrivan.goxmldb.server.protocol;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.common.DbObjectId;
import com.pelrivan.goxmldb.server.Job;
import com.pelrivan.goxmldb.server.Request;
import com.pelrivan.goxmldb.server.job.AddSchema;
import com.pelrivan.goxmldb.server.job.CancelStatement;
import com.pelrivan.goxmldb.server.job.CloseConnection;
import com.pelrivan.goxmldb.server.job.CloseResultSet;
import com.pelrivan.goxmldb.server.job.CloseStatement;
import com.pelrivan.goxmldb.server.job.Commit;
import com.pelrivan.goxmldb.server.job.CreateStatement;
import com.pelrivan.goxmldb.server.job.CreateUser;
import com.pelrivan.goxmldb.server.job.DeleteUser;
import com.pelrivan.goxmldb.server.job.ExecutePreparedStatement;
import com.pelrivan.goxmldb.server.job.ExecuteStatement;
import com.pelrivan.goxmldb.server.job.GetDatabaseInfos;
import com.pelrivan.goxmldb.server.job.GetLogContent;
import com.pelrivan.goxmldb.server.job.GetLogInfos;
import com.pelrivan.goxmldb.server.job.GetResults;
import com.pelrivan.goxmldb.server.job.GetSchemaInfos;
import com.pelrivan.goxmldb.server.job.GetSchemaText;
import com.pelrivan.goxmldb.server.job.GetStringTable;
import com.pelrivan.goxmldb.server.job.GetUserInfos;
import com.pelrivan.goxmldb.server.job.GetUserPermissions;
import com.pelrivan.goxmldb.server.job.Login;
import com.pelrivan.goxmldb.server.job.PrepareStatement;
import com.pelrivan.goxmldb.server.job.RemoveSchema;
import com.pelrivan.goxmldb.server.job.ResetResults;
import com.pelrivan.goxmldb.server.job.Rollback;
import com.pelrivan.goxmldb.server.job.SetParam;
import com.pelrivan.goxmldb.server.job.Shutdown;
import com.pelrivan.goxmldb.server.job.StartTransaction;
import com.pelrivan.goxmldb.server.job.TokenRequest;
import com.pelrivan.goxmldb.server.job.TransactionActive;
import com.pelrivan.goxmldb.util.ECMap;
import com.pelrivan.goxmldb.util.ErrMsg;
import com.pelrivan.sys.util.DataIOStream;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/** A GoXML DB request.  */
public class GodbRequest implements Request {
  /**
   * Stream the client's requests arrive on; each handle method reads from it right after read has
   * taken the type byte.
   */
  private DataInputStream in;
  /**
   * Stream back to the client; respond writes one whole buffered message to it, while errorRespond
   * writes to it directly.
   */
  private DataOutputStream out;

  // Maps each job class to its wire type code
  private static final Map jobType = new HashMap();

  static {
    // Each job class is keyed to the byte code that read switches on, and respond finds the code
    // through the job's runtime class, so a new class needs the same number here, in read and in
    // prepareJobResponse. For example, SetParam is 18: read calls handleSetParam for 18, and
    // prepareJobResponse writes no payload for 18.
    jobType.put(new Shutdown().getClass(), new Byte((byte) 9));
    jobType.put(new TokenRequest().getClass(), new Byte((byte) 8));
    jobType.put(new Login().getClass(), new Byte((byte) 11));
    jobType.put(new CloseConnection().getClass(), new Byte((byte) 7));
    jobType.put(
      new StartTransaction().getClass(), new Byte((byte) 1));
    jobType.put(new Commit().getClass(), new Byte((byte) 2));
    jobType.put(new Rollback().getClass(), new Byte((byte) 3));
    jobType.put(
      new TransactionActive().getClass(), new Byte((byte) 4));
    jobType.put(
      new CreateStatement().getClass(), new Byte((byte) 12));
    jobType.put(
      new ExecuteStatement().getClass(), new Byte((byte) 5));
    jobType.put(
      new PrepareStatement().getClass(), new Byte((byte) 16));
    jobType.put(
      new SetParam().getClass(), new Byte((byte) 18));
    jobType.put(
      new ExecutePreparedStatement().getClass(), 
      new Byte((byte) 17));
    jobType.put(
      new CancelStatement().getClass(), new Byte((byte) 13));
    jobType.put(
      new CloseStatement().getClass(), new Byte((byte) 14));
    jobType.put(new GetResults().getClass(), new Byte((byte) 6));
    jobType.put(new ResetResults().getClass(), new Byte((byte) 10));
    jobType.put(
      new CloseResultSet().getClass(), new Byte((byte) 15));
    jobType.put(
      new GetStringTable().getClass(), new Byte((byte) 19));
    jobType.put(
      new GetDatabaseInfos().getClass(), new Byte((byte) 20));
    jobType.put(
      new GetSchemaInfos().getClass(), new Byte((byte) 21));
    jobType.put(new AddSchema().getClass(), new Byte((byte) 28));
    jobType.put(new GetSchemaText().getClass(), new Byte((byte) 29));
    jobType.put(new RemoveSchema().getClass(), new Byte((byte) 30));
    jobType.put(new GetLogInfos().getClass(), new Byte((byte) 24));
    jobType.put(
      new GetLogContent().getClass(), new Byte((byte) 25));
    jobType.put(new GetUserInfos().getClass(), new Byte((byte) 22));
    jobType.put(
      new GetUserPermissions().getClass(), new Byte((byte) 31));
    jobType.put(new CreateUser().getClass(), new Byte((byte) 26));
    jobType.put(new DeleteUser().getClass(), new Byte((byte) 27));
  }

  /**
   * Instances are made through RequestFactory.makeRequest in this package; both streams are kept
   * for the object's lifetime.
   */
  protected GodbRequest(DataInputStream in, DataOutputStream out) {
    this.in = in;
    this.out = out;
  }

  //   Request
  //------------------------------------------------------------------------

  // Read a request from the input stream and return a corresponding Job
  public Job read() throws XDBException {
    byte jobType;
    try {
      // A failure to read even this first byte, including end of stream, which DataInputStream
      // reports as an EOFException, becomes a protocol error rather than an IO error.
      jobType = in.readByte();
    } catch (IOException e) {
      throw new XDBException(XDBException.EC_Protocol, ErrMsg.MID_NoRequestType);
    }
    // Each case only builds the job and reads its arguments; nothing runs against the workspace
    // here. The byte is signed, so a sent 200 arrives as -56, reaches default and is reported as
    // the text "-56".
    switch (jobType) {
      case 1 :
        return handleStartTxn(); 
      case 2 :
        return handleCommitTxn(); 
      case 3 :
        return handleRollbackTxn(); 
      case 4 :
        return handleTxnActive();
      case 12 :
        return handleCreateStmt();
      case 5 :
        return handleExecuteStmt();
      case 16 :
        return handlePrepareStmt();
      case 17 :
        return handleExecutePreparedStmt();
      case 18 :
        return handleSetParam();
      case 13 :
        return handleCancelStmt();
      case 14 :
        return handleCloseStmt();
      case 28 :
        return handleAddSchema();
      case 29 :
        return handleGetSchemaText();
      case 30 :
        return handleRemoveSchema();
      case 6 :
        return handleGetResults();
      case 15 :
        return handleCloseResultSet();
      case 19 :
        return handleGetStringTable();
      case 20 :
        return handleGetDatabaseInfos();
      case 21 :
        return handleGetSchemaInfos();
      case 24 :
        return handleGetLogInfos();
      case 25 :
        return handleGetLogContent();
      case 22 :
        return handleGetUserInfos();
      case 31 :
        return handleGetUserPermissions();
      case 26 :
        return handleCreateUser();
      case 27 :
        return handleDeleteUser();
      case 7 :
        return handleCloseConnection();
      case 8 :
        return handleTokenRequest();
      case 9 :
        return handleShutdown();
      case 10 :
        return handleResetResults();
      case 11 :
        return handleLogin();
      default: throw new XDBException(XDBException.EC_Protocol, ErrMsg.MID_UnknownRequestType_1, 
                                      new Byte(jobType).toString());
    }
  }

  /**
   * Respond to a request by sending response data to the client over
   * the output stream.
   */
  public void respond(Job job) throws XDBException {
    // Write output to this buffer. The buffer is then sent as a single
    // message to the client.
    ByteArrayOutputStream bufOut = new ByteArrayOutputStream();
    // Writing into a byte buffer first means that a failure partway through sends nothing for this
    // job, because out only receives the finished array.
    DataOutputStream dos = new DataOutputStream(bufOut);
    // The reply code comes from the job's class, not from anything kept by read, so it depends
    // only on which Job subclass is passed in.
    byte jobTypeCode = ((Byte)jobType.get(job.getClass())).byteValue();
    byte status = job.getStatus();

    try {
      dos.writeByte(jobTypeCode);
      dos.writeByte(status);
      // Result fields follow only on OK; any other status, such as NOT_OK or NO_SUCH_OBJECT, sends
      // the failure message instead, as modified UTF-8 with a two-byte length prefix.
      if (status == Job.OK) {
        prepareJobResponse(jobTypeCode, job, dos);
      } else {
        dos.writeUTF(job.getFailureMessage());
      }

      // out is the output stream from the server to the client
      out.write(bufOut.toByteArray());
    } catch (IOException ioe) {
      // Any IOException is reported as a response error, including the UTFDataFormatException that
      // writeUTF throws when a string encodes to more than 65535 bytes.
      throw new XDBException(XDBException.EC_Response, ErrMsg.MID_CouldNotWriteData);
    }
  }

  private void prepareJobResponse(byte jobTypeCode, Job job, 
                                  DataOutputStream dos) 
      throws XDBException, IOException {
    // Codes that only break send nothing beyond the type and status bytes. The default throws, so
    // a code in jobType with no case here surfaces as a protocol error after the job has already
    // run.
    switch (jobTypeCode) {
      case 1: 
        break;
      case 2: 
        break;
      case 3: 
        break;
      case 4:
        // A single boolean byte tells the client whether the transaction is open.
        prepareTxnActiveResponse((TransactionActive)job, dos);
        break;
      case 12:
        prepareCreateStmtResponse((CreateStatement)job, dos);
        break;
      case 5:
        prepareExecuteStmtResponse((ExecuteStatement)job, dos);
        break;
      case 16:
        preparePrepareStmtResponse((PrepareStatement)job, dos);
        break;
      case 17:
        prepareExecutePreparedStmtResponse((ExecutePreparedStatement)job, dos);
        break;
      case 18:
        break;
      case 13:
        prepareCancelStmtResponse((CancelStatement)job, dos);
        break;
      case 14:
        break;
      case 28:
        break;
      case 30:
        break;
      case 19:
        prepareGetStringTableResponse((GetStringTable)job, dos);
        break;
      case 6:
        prepareGetResultsResponse((GetResults)job, dos);
        break;
      case 15:
        break;
      case 7: 
        break;
      case 8: 
        prepareTokenRequestResponse((TokenRequest)job, dos);
        break;
      case 9: 
        break;
      case 10: 
        break;
      case 11: 
        break;
      case 21: 
        prepareGetSchemaInfosResponse((GetSchemaInfos)job, dos);
        break;
      case 29: 
        prepareGetSchemaTextResponse((GetSchemaText)job, dos);
        break;
      case 24: 
        prepareGetLogInfosResponse((GetLogInfos)job, dos);
        break;
      case 25: 
        prepareGetLogContentResponse((GetLogContent)job, dos);
        break;
      case 22: 
        prepareGetUserInfosResponse((GetUserInfos)job, dos);
        break;
      case 31: 
        prepareGetUserPermissionsResponse((GetUserPermissions)job, dos);
        break;
      case 26: 
        break;
      case 27: 
        break;
      case 20: 
        prepareGetDatabaseInfosResponse((GetDatabaseInfos)job, dos);
        break;
      default: throw new XDBException(XDBException.EC_Protocol, ErrMsg.MID_UnknownRequestType_1, 
                                      new Byte(jobTypeCode).toString());
    }
  } 

  /**
   * Sends an error response to the client.  The response contains
   * the specified exception object.
   * @param xdbe The exception object to send to the client.
   */
  public void errorRespond(XDBException xdbe) throws XDBException {
    try {
      // 100 lies outside every code in jobType, which run from 1 to 31, so this first byte
      // separates an error reply from a job reply.
      out.writeByte(100); // error response marker
      // The exception follows as a Java-serialized object, not in the DataOutputStream field
      // format that respond uses, and it bypasses the buffer.
      ObjectOutputStream oos = new ObjectOutputStream(out);
      oos.writeObject(xdbe);
    } catch (IOException ioe) {
      // Handle methods map IOExceptions the same way, so a stream failure in either direction
      // reaches the caller as an XDBException.
      throw ECMap.getXDBEx(ioe);
    }
  } // errorRespond

  // Request helper methods.
  //------------------------------------------------------------------------
  private Login handleLogin()
      throws XDBException {
    // Reads the username and then the digest, each with readUTF; the client must send them in this
    // order.
    Login job = new Login();

    try {
      job.setUsername(in.readUTF());
      job.setDigest(in.readUTF());
    } catch (IOException ioe) {
      throw ECMap.getXDBEx(ioe);
    }
    return job;
  }

  /**
   * Transaction and other parameterless jobs read nothing beyond the type byte, so their handle
   * methods cannot fail.
   */
  private StartTransaction handleStartTxn() {
    return new StartTransaction();
  }

  private Commit handleCommitTxn() {
    return new Commit();
  }

  private Rollback handleRollbackTxn() {
    return new Rollback();
  }

  private TransactionActive handleTxnActive() {
    return new TransactionActive();
  }

  private CreateStatement handleCreateStmt() {
    return new CreateStatement();
  }

  private PrepareStatement handlePrepareStmt() throws XDBException {
    PrepareStatement job = new PrepareStatement();

    try {
      // The statement text is the only argument; readUTF's two-byte length limits it to 65535
      // encoded bytes.
      job.setStatement(in.readUTF());
    } catch (IOException ioe) {
      throw ECMap.getXDBEx(ioe);
    }
    return job;
  }

  private ExecuteStatement handleExecuteStmt() throws XDBException {
    ExecuteStatement job = new ExecuteStatement();

    try {
      // Reads the statement id as an int, then the statement text, then a short of flags. A stream
      // that ends partway throws here, and the half-filled job is discarded.
      job.setStatementRef(new DbObjectId(in.readInt()));
      job.setStatement(in.readUTF());
      job.setFlags(in.readShort());
    } catch (IOException ioe) {
      throw ECMap.getXDBEx(ioe);
    }
    return job;
  }

  private ExecutePreparedStatement handleExecutePreparedStmt() 
      throws XDBException {
    ExecutePreparedStatement job = new ExecutePreparedStatement();

    try {
      // Unlike handleExecuteStmt, no statement text follows the id, only the flags.
      job.setStatementRef(new DbObjectId (in.readInt()));
      job.setFlags (in.readShort());
    } catch (IOException ioe) {
      throw ECMap.getXDBEx(ioe);
    }
    return job;
  }

  private CancelStatement handleCancelStmt() throws XDBException {
    CancelStatement job = new CancelStatement();

    try {
      // The session id int comes first, then the statement id int.
      job.setSessionId(in.readInt());
      job.setStatementRef(new DbObjectId (in.readInt()));
    } catch (IOException ioe) {
      throw ECMap.getXDBEx(ioe);
    }
    return job;
  }


  private CloseStatement handleCloseStmt() throws XDBException {
    CloseStatement job = new CloseStatement();

    try {
      job.setStatementRef(new DbObjectId (in.readInt()));
    } catch (IOException ioe) {
      throw ECMap.getXDBEx (ioe);
    }
    return job;
  }

  private SetParam handleSetParam() throws XDBException {
    SetParam job = new SetParam();

    try {
      // Reads the statement id, then the parameter name, then its value, the same three fields
      // that SetParam.equals compares.
      job.setStatementRef(new DbObjectId (in.readInt()));
      job.setVarName(in.readUTF());
      job.setVarValue(in.readUTF());
    } catch (IOException ioe) {
      throw ECMap.getXDBEx (ioe);
    }
    return job;
  }

  private GetResults handleGetResults() throws XDBException {
    GetResults job = new GetResults();

    try {
      // GetResults and ResetResults both take only a result set id int.
      job.setResultSet(new DbObjectId (in.readInt()));
    } catch (IOException ioe) {
      throw ECMap.getXDBEx (ioe);
    }
    return job;
  }

  private CloseConnection handleCloseConnection() {
    return new CloseConnection();
  }

  private TokenRequest handleTokenRequest() {
    return new TokenRequest();
  }

  private Shutdown handleShutdown() {
    return new Shutdown();
  }

  private ResetResults handleResetResults() throws XDBException {
    ResetResults job = new ResetResults();

    try {
      job.setResultSet(new DbObjectId (in.readInt()));
    } catch (IOException ioe) {
      throw ECMap.getXDBEx (ioe);
    }
    return job;
  }

  private CloseResultSet handleCloseResultSet() throws XDBException {
    CloseResultSet job = new CloseResultSet();

    try {
      job.setResultSetRef(new DbObjectId (in.readInt()));
    } catch (IOException ioe) {
      throw ECMap.getXDBEx (ioe);
    }
    return job;
  }

  private GetStringTable handleGetStringTable() throws XDBException {
    GetStringTable job = new GetStringTable();

    try {
      // The position is passed on as received; no range check happens here.
      job.setPosition(in.readInt());
    } catch (IOException ioe) {
      throw ECMap.getXDBEx (ioe);
    }
    return job;
  }

  private GetDatabaseInfos handleGetDatabaseInfos() {
    return new GetDatabaseInfos();
  }

  private GetSchemaInfos handleGetSchemaInfos() {
    return new GetSchemaInfos();
  }

  private GetUserInfos handleGetUserInfos() {
    return new GetUserInfos();
  }

  private GetUserPermissions handleGetUserPermissions() {
    return new GetUserPermissions();
  }

  private GetLogInfos handleGetLogInfos() {
    return new GetLogInfos();
  }

  private GetLogContent handleGetLogContent() throws XDBException {
    GetLogContent job = new GetLogContent();

    try {
      // Reads the file name, then the line count as an int.
      job.setFilename(in.readUTF());
      job.setLineCount(in.readInt());
    } catch (IOException ioe) {
      throw ECMap.getXDBEx (ioe);
    }
    return job;
  }

  private CreateUser handleCreateUser() throws XDBException {
    CreateUser job = new CreateUser();

    try {
      job.setUsername(in.readUTF());
      job.setPassword(in.readUTF());
    } catch (IOException ioe) {
      throw ECMap.getXDBEx(ioe);
    }
    return job;
  }


  private DeleteUser handleDeleteUser() throws XDBException {
    DeleteUser job = new DeleteUser();

    try {
      job.setUsername(in.readUTF());
    } catch (IOException ioe) {
      throw ECMap.getXDBEx(ioe);
    }
    return job;
  }


  private AddSchema handleAddSchema() throws XDBException {
    AddSchema job = new AddSchema();

    try {
      // Reads five strings in fixed order: name, extension, target URI, original location, schema
      // text. A schema text over 65535 encoded bytes cannot pass through readUTF.
      job.setName(in.readUTF());
      job.setExt(in.readUTF());
      job.setTargetUri(in.readUTF());
      job.setOriginalLoc(in.readUTF());
      job.setSchemaText(in.readUTF());
    } catch (IOException ioe) {
      throw ECMap.getXDBEx(ioe);
    }
    return job;
  } // handleAddSchema

  private GetSchemaText handleGetSchemaText()
      throws XDBException {
    GetSchemaText job = new GetSchemaText();

    try {
      job.setName(in.readUTF());
    } catch (IOException e) {
      throw ECMap.getXDBEx(e);
    }
    return job;
  } // handleGetSchemaText


  private RemoveSchema handleRemoveSchema() throws XDBException {
    RemoveSchema job = new RemoveSchema();

    try {
      job.setName(in.readUTF());
    } catch (IOException e) {
      throw ECMap.getXDBEx(e);
    }
    return job;
  } // handleRemoveSchema

  private void prepareTxnActiveResponse(TransactionActive job, 
                                        DataOutputStream dos) 
      throws IOException {
    dos.writeBoolean(job.getActive());
  }

  private void prepareCreateStmtResponse(CreateStatement job, 
                                         DataOutputStream dos) 
      throws IOException {
    // The statement id is sent as a four-byte int, the same form handleExecuteStmt reads back as
    // its statement reference.
    dos.writeInt(job.getId().getValue());
  }

  private void prepareExecuteStmtResponse(ExecuteStatement job, 
                                          DataOutputStream dos) 
      throws IOException {
    // The result set id int is what GetResults, ResetResults and CloseResultSet read back as their
    // id.
    dos.writeInt(job.getResultSetId().getValue());
  }

  private void prepareExecutePreparedStmtResponse(ExecutePreparedStatement job,
                                                  DataOutputStream dos) 
      throws IOException {
    dos.writeInt(job.getResultSetId().getValue ());
  }


  private void prepareGetResultsResponse(GetResults job, 
                                         DataOutputStream dos) 
      throws IOException {
    // Write whether or not the result set is available. 
    boolean resultAvailable = job.getResultAvailable();
    dos.writeBoolean(resultAvailable);

    // If the result is available, write the packed data.
    // This consists of:
    // - length: The number of bytes in the result data.
    // - data: The result data.
    if (resultAvailable) {
      // The DataIOStream starts with an int byte count followed by that many result bytes; seeking
      // to 0 reads the header whatever position earlier writes left behind.
      DataIOStream ios = job.getResult();

      // Pack the result data.
      ios.seek(0);
      int length = ios.readInt();
      byte[] buf = new byte[length];
      ios.readFully(buf);

      // Example: if the stream starts with 40, the reply carries true, the int 40, then those 40
      // bytes; anything stored after them is not sent.
      dos.writeInt(length);
      dos.write(buf);
    }
  }

  private void prepareTokenRequestResponse(TokenRequest job, 
                                           DataOutputStream dos) 
      throws IOException {
    // The token is the session id int taken from the workspace.
    dos.writeInt(job.getToken());
  }

  private void prepareCancelStmtResponse(CancelStatement job, 
                                         DataOutputStream dos)
      throws IOException {
    // A single boolean byte reports whether the statement was cancelled.
    dos.writeBoolean(job.getCancelled());
  }

  private void preparePrepareStmtResponse(PrepareStatement job, 
                                          DataOutputStream dos)
      throws IOException {
    // The prepared statement id int is the reference that SetParam and ExecutePreparedStatement
    // read back.
    dos.writeInt(job.getId().getValue());
  }


  private void prepareGetStringTableResponse(GetStringTable job, 
                                             DataOutputStream dos) 
      throws IOException {

    // The length prefix tells the client how many raw bytes follow; the length and the bytes come
    // from separate getData calls, so they match only if both calls return the same data.
    dos.writeInt(job.getData().length);
    dos.write    (job.getData());
  } // prepareGetStringTableResponse

  private void prepareGetDatabaseInfosResponse(GetDatabaseInfos job,
                                               DataOutputStream dos) 
      throws IOException {
    // Info objects go out as their toString text through writeUTF, so text over 65535 encoded
    // bytes makes respond throw a response error.
    dos.writeUTF(job.getInfo().toString());
  } // prepareGetDatabaseInfosResponse


  private void prepareGetSchemaInfosResponse(GetSchemaInfos job, 
                                             DataOutputStream dos) 
      throws IOException {
    dos.writeUTF(job.getInfo().toString());
  } // prepareGetSchemaInfosResponse


  private void prepareGetUserInfosResponse(GetUserInfos job, 
                                           DataOutputStream dos) 
      throws IOException {
    dos.writeUTF(job.getInfo().toString());
  }


  private void prepareGetUserPermissionsResponse(GetUserPermissions job, 
                                                 DataOutputStream dos) 
      throws IOException {
    dos.writeUTF(job.getInfo().toString());
  }


  private void prepareGetLogInfosResponse(GetLogInfos job, 
                                          DataOutputStream dos) 
      throws IOException {
    dos.writeUTF(job.getInfo().toString());
  }

  private void prepareGetLogContentResponse(GetLogContent job, 
                                            DataOutputStream dos) 
      throws IOException {
    // Log content also travels as one UTF string, so the requested line count must keep the text
    // within writeUTF's 65535-byte limit.
    dos.writeUTF(job.getInfo().toString());
  }

  private void prepareGetSchemaTextResponse(GetSchemaText job, 
                                            DataOutputStream dos) 
      throws IOException {
    // The schema text is sent with writeUTF, so it has the same 65535-byte limit that
    // handleAddSchema's readUTF has.
    dos.writeUTF(job.getSchemaText().toString());
  }
}
