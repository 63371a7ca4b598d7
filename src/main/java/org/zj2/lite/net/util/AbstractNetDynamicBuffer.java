/*
 * Grows storage as a list of equal power-of-two chunks, so a position splits into the chunk index
 * pos >>> shift and the offset pos & mask. The chunk array grows in steps of four slots. New
 * chunks are allocated only as capacity needs them.
 */
package org.zj2.lite.net.util;

import org.zj2.lite.common.util.NumUtil;

//readonly = false
public abstract class AbstractNetDynamicBuffer<T> extends AbstractNetBuffer<T[]>
{
	private static final int DEF_BUFFER_CAPACITY = 1024 * 2;
	
	/**
	 * Rounds a slot count up to a multiple of four, with a minimum of 4: 1 gives 4, 5 gives 8, and
	 * 8 stays 8.
	 */
	private static int getBufferSize(int size)
	{
		if (size < 4)
		{
			return 4;
		}
		final var r = size >>> 2 << 2;
		return r < size ? r + 4 : r;
	}
	
	protected final int shift;
	protected final int bufferCapacity;
	protected final int mask;
	protected int bufferSize;
	
	public AbstractNetDynamicBuffer()
	{
		this(DEF_BUFFER_CAPACITY);
	}
	public AbstractNetDynamicBuffer(final int bufferCapacity)
	{
		super(false);
		shift = NumUtil.plus.ceilLog2(bufferCapacity);
		this.bufferCapacity = 1 << shift;
		mask = this.bufferCapacity - 1;
		bufferSize = 0;
	}
	
	public void ensureCapacity(final int capacity)
	{
		if (this.capacity < capacity)
		{
			// Rounds the request up to whole chunks: with shift 11, a capacity of 5000 gives 2
			// chunks (4096), which is too small, so it becomes 3 chunks and 6144. Existing chunks
			// are kept and only the new slots are filled.
			int newBufferSize = capacity >>> shift;
			int newCapacity = newBufferSize << shift;
			if (newCapacity < capacity)
			{
				newBufferSize++;
				newCapacity += bufferCapacity;
			}
			
			ensureBuffers(newBufferSize);
			for (int idx = bufferSize; idx < newBufferSize; idx++)
			{
				raw[idx] = createBuffer(bufferCapacity);
			}
			this.capacity = newCapacity;
			this.bufferSize = newBufferSize;
		}
	}
	
	private void ensureBuffers(final int bufferSize)
	{
		if (raw == null)
		{
			raw = createBuffers(getBufferSize(bufferSize));
		}
		else if (raw.length < bufferSize)
		{
			final var newBuffers = createBuffers(getBufferSize(bufferSize));
			System.arraycopy(raw, 0, newBuffers, 0, raw.length);
			raw = newBuffers;
		}
	}
	
	protected T getBuffer(final int pos)
	{
		return raw[pos >>> shift];
	}

	protected abstract T[] createBuffers(final int size);
	protected abstract T createBuffer(final int size);
}
