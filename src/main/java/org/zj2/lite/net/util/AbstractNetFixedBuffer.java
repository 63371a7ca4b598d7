/*
 * Base for buffers over a caller-supplied store whose capacity is fixed at construction and never
 * grown.
 */
package org.zj2.lite.net.util;

public abstract class AbstractNetFixedBuffer<T> extends AbstractNetBuffer<T>
{
	public AbstractNetFixedBuffer(final T buffer, final int capacity)
	{
		this(false, buffer, capacity);
	}
	public AbstractNetFixedBuffer(final boolean readonly, final T buffer, final int capacity)
	{
		super(readonly);
		this.capacity = capacity;
		this.raw = buffer;
	}
	
	@Override
	public int capacity()
	{
		return capacity;
	}
	
	/**
	 * True when the end position fits: capacity 8 admits a 4-byte write at 4 (8 <= 8) but not at
	 * 5.
	 */
	protected boolean enableCapacity(final int capacity)
	{
		return capacity <= this.capacity;
	}
}
