package com.pelrivan.streamstore.pagemanager;

import java.io.ByteArrayInputStream;

class ByteArrayInputStreamWithPos extends ByteArrayInputStream{

	ByteArrayInputStreamWithPos(byte[] buf){
		super(buf);
	}
	
	/**
	 * Exposes the inherited pos, the index of the next byte to be read.
	 */
	int getPos(){
		return pos;
	}
}
