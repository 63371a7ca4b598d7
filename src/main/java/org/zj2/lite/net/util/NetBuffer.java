/*
 * Contract for buffers read at readPos and written at writePos, with the readable data between
 * them; marks save positions that the reset methods restore.
 */
package org.zj2.lite.net.util;

public interface NetBuffer
{
	public Object rawBuffer();
	public boolean isReadonly();
	
	public int writePos();
	public int readPos();
	public default int readableLength()
	{
		return writePos() - readPos();
	}
	
	public void mark();
	public void markReadPos();
	public void markWritePos();
	
	public void reset();
	public void resetReadPos();
	public void resetWritePos();
	public void clear();
	
	//返回之前的pos
	public int writePos(final int pos);
	/**
	 * Like writePos(int), returns the position held before the call.
	 */
	public int readPos(final int pos);
	
	//返回之前的pos
	public int increaseWritePos(final int increasePos);
	public int increaseReadPos(final int increasePos);
}
