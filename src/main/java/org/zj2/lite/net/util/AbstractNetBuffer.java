/*
 * Keeps the position bookkeeping shared by the fixed, dynamic and char buffers. A read position
 * trails a write position inside capacity, and subclasses own raw and, for growable ones,
 * capacity. Writes add at writePos and reads consume from readPos. mark and reset save and restore
 * either position, and -1 means no mark is set.
 */
package org.zj2.lite.net.util;

import org.zj2.lite.common.util.NumUtil;

public abstract class AbstractNetBuffer<T> implements NetBuffer
{
	/**
	 * Backing storage set by the subclass; this class only hands it out through rawBuffer.
	 */
	protected T raw;
	protected int capacity;
	protected final boolean readonly;
	protected int writePos;
	protected int readPos;
	protected int markWritePos;
	protected int markReadPos;
	
	public AbstractNetBuffer()
	{
		this(false);
	}
	public AbstractNetBuffer(final boolean readonly)
	{
		this.readonly = readonly;
		this.capacity = 0;
		this.writePos = 0;
		this.readPos = 0;
		this.markWritePos = -1;
		this.markReadPos = -1;
	}
	
	@Override
	public T rawBuffer()
	{
		return raw;
	}

	public int capacity()
	{
		return capacity;
	}

	@Override
	public boolean isReadonly()
	{
		return readonly;
	}

	@Override
	public int writePos()
	{
		return writePos;
	}

	@Override
	public int readPos()
	{
		return readPos;
	}

	/**
	 * Room left before the current capacity; growable subclasses raise capacity on demand, so for
	 * them this is not a hard limit.
	 */
	public int writableLength()
	{
		return capacity - writePos;
	}
	
	@Override
	public int readableLength()
	{
		return writePos - readPos;
	}

	@Override
	public void mark()
	{
		this.markWritePos = this.writePos;
		this.markReadPos = this.readPos;
	}

	@Override
	public void markReadPos()
	{
		this.markReadPos = this.readPos;
	}

	@Override
	public void markWritePos()
	{
		this.markWritePos = this.writePos;
	}

	/**
	 * Each marked position is restored and its mark cleared, so a second reset without a new mark
	 * leaves the positions as they are.
	 */
	@Override
	public void reset()
	{
		if (markWritePos != -1)
		{
			writePos = markWritePos;
			markWritePos = -1;
		}
		if (markReadPos != -1)
		{
			readPos = markReadPos;
			markReadPos = -1;
		}
		// A write mark below the read position leaves writePos at readPos.
		writePos = Math.max(writePos, readPos);
	}

	@Override
	public void resetReadPos()
	{
		if (markReadPos != -1)
		{
			readPos = markReadPos;
			markReadPos = -1;
		}
	}

	@Override
	public void resetWritePos()
	{
		// Goes through writePos(int) and its bounds, whereas resetReadPos assigns its mark
		// directly.
		if (markWritePos != -1)
		{
			writePos(markWritePos);
			markWritePos = -1;
		}
	}

	@Override
	public void clear()
	{
		// Rewinds both positions and drops the marks but keeps raw and capacity, so the same
		// storage is reused.
		writePos = 0;
		readPos = 0;
		markWritePos = -1;
		markReadPos = -1;
	}

	@Override
	public int writePos(final int pos)
	{
		final var oldPos = writePos;
		// Clamped to [readPos, capacity]; the previous position is returned, not the new one.
		writePos = NumUtil.plus.between(pos, readPos, capacity);
		return oldPos;
	}

	@Override
	public int readPos(final int pos)
	{
		final var oldPos = readPos;
		readPos = NumUtil.plus.between(pos, 0, writePos);
		return oldPos;
	}

	@Override
	public int increaseWritePos(final int increasePos)
	{
		return writePos(writePos + increasePos);
	}
	@Override
	public int increaseReadPos(final int increasePos)
	{
		return readPos(readPos + increasePos);
	}

	/**
	 * True when the end position pos lies within written data; with readPos 6 and writePos 9, a
	 * 2-byte read passes (8 <= 9) but a 4-byte read fails (10 > 9).
	 */
	protected boolean enableRemaining(final int pos)
	{
		return pos <= writePos;
	}
}
