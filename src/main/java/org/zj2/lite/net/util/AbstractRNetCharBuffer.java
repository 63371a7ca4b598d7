package org.zj2.lite.net.util;

public abstract class AbstractRNetCharBuffer<T> extends AbstractNetCharBuffer<T>
{
	/**
	 * Readonly view over existing content, all of it readable from the start: every write hook is
	 * a no-op, and the public write methods return false or -1 first.
	 */
	public AbstractRNetCharBuffer(final T buffer, final int capacity)
	{
		super(true);
		this.raw = buffer;
		this.capacity = capacity;
		this.writePos = capacity;
	}

	/**
	 * No growth is needed because writes are refused.
	 */
	@Override
	protected final void ensureCapacity(final int capacity)
	{
	}
	@Override
	protected final void _write(final int pos, final int ch)
	{
	}
	@Override
	protected final void _write(final int pos, final CharSequence src, final int srcOff, final int len)
	{
	}
	@Override
	protected final void _write(final int pos, final char[] srcBuf, final int srcOff, final int len)
	{
	}
}
