/*
 * Implements char writes and reads on top of the position bookkeeping and leaves storage to
 * abstract hooks that take absolute positions. Each write reserves room with ensureCapacity,
 * advances writePos, then fills the reserved range. Each read clips to what is written, advances
 * readPos, then copies out. The Writer and Reader adapters are made on first request and cached.
 */
package org.zj2.lite.net.util;

import java.io.Reader;
import java.io.Writer;

public abstract class AbstractNetCharBuffer<T> extends AbstractNetBuffer<T> implements NetCharBuffer
{
	private Writer writer;
	private Reader reader;
	
	public AbstractNetCharBuffer()
	{
		super();
	}
	public AbstractNetCharBuffer(final boolean readonly)
	{
		super(readonly);
	}
	
	@Override
	public boolean write(final int ch)
	{
		if (readonly)
		{
			return false;
		}
		final var pos = writePos;
		ensureCapacity(pos + 1);
		writePos = pos + 1;
		_write(pos, ch);
		return true;
	}
	@Override
	public int write(final CharSequence value, final int off, final int len)
	{
		// Null or empty input returns 0 before the readonly check, so a readonly buffer still
		// reports 0 here; otherwise readonly gives -1, while the single-char write gives false.
		if (value == null || value.length() == 0 || len < 1)
		{
			return 0;
		}
		if (readonly)
		{
			return -1;
		}
		final var pos = writePos;
		ensureCapacity(pos + len);
		writePos = pos + len;
		_write(pos, value, off, len);
		return len;
	}
	@Override
	public int write(final char[] value, final int off, final int len)
	{
		if (value == null || value.length == 0 || len < 1)
		{
			return 0;
		}
		if (readonly)
		{
			return -1;
		}
		final var pos = writePos;
		ensureCapacity(pos + len);
		writePos = pos + len;
		_write(pos, value, off, len);
		return len;
	}

	@Override
	public char read()
	{
		final var pos = readPos;
		// Needs one char left; when none remains it returns 0 and readPos does not move.
		if (enableRemaining(pos + 1))
		{
			readPos = pos + 1;
			return _read(pos);
		}
		return 0;
	}
	@Override
	public int read(final Appendable appendable, int len)
	{
		if (appendable == null || len < 1)
		{
			return 0;
		}
		final var pos = readPos;
		// Clipped to the readable count: with 3 chars left, a request for 10 returns 3, and with
		// none left the result is -1 rather than 0.
		len = Math.min(len, writePos - pos);
		if (len < 1)
		{
			return -1;
		}
		readPos = pos + len;
		_read(pos, appendable, len);
		return len;
	}
	@Override
	public int read(final char[] chBuf, final int off, int len)
	{
		if (chBuf == null || chBuf.length == 0 || len < 1)
		{
			return 0;
		}
		final var pos = readPos;
		len = Math.min(len, writePos - pos);
		if (len < 1)
		{
			return -1;
		}
		readPos = pos + len;
		_read(pos, chBuf, off, len);
		return len;
	}
	
	@Override
	public Writer writer()
	{
		var w = writer;
		if (w == null)
		{
			writer = w = new NetStrBufferWriter(this);
		}
		return w;
	}
	@Override
	public Reader reader()
	{
		var r = reader;
		if (r == null)
		{
			reader = r = new NetStrBufferReader(this);
		}
		return r;
	}
	
	/**
	 * The hooks below receive positions that the public methods have already reserved or checked,
	 * after writePos or readPos has been moved.
	 */
	protected abstract void ensureCapacity(final int capacity);
	protected abstract char _read(final int pos);
	protected abstract void _read(final int pos, final Appendable appendable, final int len);
	protected abstract void _read(final int pos, final char[] chBuf, final int off, final int len);
	protected abstract void _write(final int pos, final int ch);
	protected abstract void _write(final int pos, final CharSequence value, final int off, final int len);
	protected abstract void _write(final int pos, final char[] value, final int off, final int len);
}
