/*
 * Static helpers that treat a block number as a plain int, where a negative value means no block.
 * The number is stored as a 4-byte int and mapped to a file offset.
 */
package com.pelrivan.streamstore.pagemanager;

import com.pelrivan.sys.util.LoadError;
import com.pelrivan.sys.util.OutOfBoundsError;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

class BlockNum {

	private BlockNum(){
	}
	
	private  BlockNum(int blockNum){
	}
	
	static void save(DataOutput output,int blockNumber){
		
			try{
				output.writeInt(blockNumber);
			}catch(IOException e){
				throw new OutOfBoundsError("BlockNum Error when saving");
			}
	}
	static int load(DataInput input){
		
		int blockNum = 0;
		try{
			blockNum = input.readInt();
		}catch(IOException e){
			throw new LoadError("BlockNum Error when loading");
		}
		// -1 is the only negative value a stored block number may hold.
		if((blockNum < 0) && (blockNum != -1 )){
			throw new PageSystemCorruptError("BlockNum load error");
		}
		return blockNum; 
	}
	static int calcPersistSize(){
	
		return 4;
	}

	static long getLoc(int blockNum){
		// The cast to long comes before the multiply, so large block numbers do not overflow int;
		// block 3 maps to three block sizes.
		return ((long)blockNum)*Constant.DEFAULT_CACHE_BLOCKSIZE;
	}
		
	static int hashCode(int blockNum){
		return blockNum;
	}
	
	static boolean isNull(int blockNum){
		
		if(blockNum < 0){
			return true;
		}
		return false;
	}
	
	static String toString(int blockNum){
		return new StringBuffer().append(">>Block Number:").append(blockNum).toString();
	}
			
}
