package com.pelrivan.streamstore.util;

import com.pelrivan.streamstore.StreamId;
import com.pelrivan.streamstore.StreamTable;

//  Persistent states: 1 = new, not yet saved; 2 = loaded or saved;
//  3 = deleted.
//  Synch commands: 1 = do nothing; 2 = save; 3 = delete.
//
public interface PersistentObject
{
	//  Initialize an object that is PENDING (not yet saved).
	//
	public void initNew(StreamTable stab)
		throws Exception;

	//  Initialize from an existing stored "Persistent"
	//  object.  This may or may not lock the record from
	//  other concurrent access depending on the lockMode
	//  bit value.
	//
	public void initExisting(StreamTable stab, StreamId sid, byte lockMode)
		throws Exception;

	//  Specify what action doSynchCommand() takes.
	//
	public void setSynchCommand(byte synchCommand);

	//  Perform the current synch command.
	//
	public void doSynchCommand()
		throws Exception;

	//  Set the synch command passed as argument and perform it.
	//
	public void doSynchCommand(byte synchCommand)
		throws Exception;

	//  Return the current synch command.
	public byte getSynchCommand();

	//
	//  Retrieve the StreamId of the stored record.
	//
	public StreamId getStreamId();

	//
	//  Retrieve the current persistent state indicating
	//  whether this object has been saved, deleted or is
	//  in a transient, un-persisted state.
	//
	public byte getPersistentState();
}
