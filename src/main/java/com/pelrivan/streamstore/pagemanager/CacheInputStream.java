package com.pelrivan.streamstore.pagemanager;

import java.io.IOException;
import java.io.InputStream;

class CacheInputStream extends InputStream{

	CacheStream m_caStrm;
	
	CacheInputStream(CacheStream cacheStream){
		m_caStrm = cacheStream;
	}

	public long skip(long n) throws IOException{
		// n is capped at Integer.MAX_VALUE before the cast, so larger values skip at most that many bytes.
		return m_caStrm.skipBytes((int)Math.min(n, Integer.MAX_VALUE));
	}

	public void reset() throws IOException{
		m_caStrm.reset();
	}

	/**
	 * mark is ignored and markSupported is false; reset goes straight to the CacheStream.
	 */
	public void mark(int readLimit){
	
	}

	public int read(byte[] b) throws IOException{
		return m_caStrm.readBytes(b,0,b.length);
	}
		 
	public int read(byte[] b,int off, int len) throws IOException{
		
			return m_caStrm.readBytes(b,off,len);
	}
	public int read() throws IOException{
		// The mask maps the signed byte to 0 to 255, as InputStream requires.
		return (m_caStrm.readByte() & 0xFF);
	}

	public boolean markSupported(){
		return false;
	}
	
}
