/*
 * Byte buffer on growable chunked storage, so writes never run out of room because each one first
 * calls ensureCapacity. Bulk copies are cut into pieces that each stay inside one chunk before
 * they reach the _writeBytes and _readBytes hooks. Single values go to the fixed-size hooks at the
 * raw position. Channel input goes through NetBufferUtil.transferByCacheBuf, and the stream
 * adapters are created once and cached.
 */
package org.zj2.lite.net.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

public abstract class AbstractNetDynamicByteBuffer<T> extends AbstractNetDynamicBuffer<T>
	implements NetByteBuffer, NetByteBufferUnsafe
{
	/**
	 * Only reported through isDirect; chunk creation is left to subclasses.
	 */
	protected final boolean direct;
	private OutputStream outputStream;
	private InputStream inputStream;
	
	public AbstractNetDynamicByteBuffer(final boolean direct)
	{
		super();
		this.direct = direct;
	}
	public AbstractNetDynamicByteBuffer(final int bufferCapacity, final boolean direct)
	{
		super(bufferCapacity);
		this.direct = direct;
	}

	@Override
	public boolean isDirect()
	{
		return direct;
	}
	
	@Override
	public OutputStream outputStream()
	{
		var stream = outputStream;
		if (stream == null)
		{
			outputStream = stream = new NetByteBufferOutputStream(this);
		}
		return stream;
	}

	@Override
	public InputStream inputStream()
	{
		var stream = inputStream;
		if (stream == null)
		{
			inputStream = stream = new NetByteBufferInputStream(this);
		}
		return stream;
	}
	
	/*------------------write-------------------*/
	@Override
	public int write(byte[] buf, int off, int len)
	{
		if (buf == null || len < 1)
		{
			return 0;
		}
		int pos = writePos;
		int remain = len;
		ensureCapacity(pos + len);
		// copy chunk by chunk, never crossing a single buffer's boundary
		do
		{
			// Each piece ends at the current chunk's end or at the data end: with bufferCapacity
			// 2048, pos 2000 and 100 bytes, 48 go into the first chunk and the remaining 52 start
			// the next chunk at 2048.
			final var wrote = Math.min(bufferCapacity - (pos & mask), remain);
			_writeBytes(pos, buf, off, wrote);
			remain -= wrote;
			off += wrote;
			pos += wrote;
		}
		while (remain > 0);
		// writePos moves only after every piece is copied, so the hooks see the old position
		// during the copy.
		writePos = pos;
		return len;
	}
	
	@Override
	public int write(ByteBuffer buf)
	{
		// A null ByteBuffer counts as empty and returns 0; this loop never moves buf's own
		// position, so advancing it between pieces is up to _writeBytes.
		final var len = buf == null ? 0 : buf.remaining();
		if (len < 1)
		{
			return 0;
		}
		int pos = writePos;
		int remain = len;
		ensureCapacity(pos + len);
		
		do
		{
			final var wrote = Math.min(bufferCapacity - (pos & mask), remain);
			_writeBytes(pos, buf, wrote);
			remain -= wrote;
			pos += wrote;
		}
		while (remain > 0);
		writePos = pos;
		return len;
	}
	/*----------------read-------------------*/
	@Override
	public int read(byte[] buf, int off, int len)
	{
		if (buf == null || len < 1)
		{
			return 0;
		}
		// Clipped to readable bytes: a null buffer or len below 1 returns 0, but an empty buffer
		// returns -1.
		len = Math.min(readableLength(), len);
		if (len < 1)
		{
			return -1;
		}
		int pos = readPos;
		int remain = len;
		do
		{
			final var read = Math.min(bufferCapacity - (pos & mask), remain);
			_readBytes(pos, buf, off, read);
			pos += read;
			off += read;
			remain -= read;
		}
		while (remain > 0);
		readPos = pos;
		return len;
	}
	
	@Override
	public int read(ByteBuffer buf)
	{
		int len = buf == null ? 0 : buf.remaining();
		if (len < 1)
		{
			return 0;
		}
		len = Math.min(readableLength(), len);
		if (len < 1)
		{
			return -1;
		}
		int pos = readPos;
		int remain = len;
		do
		{
			final var read = Math.min(bufferCapacity - (pos & mask), remain);
			_readBytes(pos, buf, read);
			pos += read;
			remain -= read;
		}
		while (remain > 0);
		readPos = pos;
		return len;
	}
	
	/*----------------single-----------------*/
	@Override
	public boolean write(final int b)
	{
		// Always true: the storage grows to fit, and the dynamic base is always built writable, so
		// there is no readonly check.
		final var pos = writePos;
		ensureCapacity(pos + 1);
		writePos = pos + 1;
		_writeByte(pos, b);
		return true;
	}
	@Override
	public boolean writeShort(final int v)
	{
		// The value is not split at a chunk boundary here; _writeShort gets the raw position,
		// which may fall in the last byte of a chunk, and the same holds for the int and long
		// writes.
		final var pos = writePos;
		ensureCapacity(pos + 2);
		writePos = pos + 2;
		_writeShort(pos, v);
		return true;
	}
	@Override
	public boolean writeInt(final int v)
	{
		final var pos = writePos;
		ensureCapacity(pos + 4);
		writePos = pos + 4;
		_writeInt(pos, v);
		return true;
	}
	@Override
	public boolean writeLong(final long v)
	{
		final var pos = writePos;
		ensureCapacity(pos + 8);
		writePos = pos + 8;
		_writeLong(pos, v);
		return true;
	}

	@Override
	public byte read()
	{
		// Returns 0 without moving readPos when fewer bytes remain than the value needs;
		// readShort, readInt and readLong behave the same way.
		var pos = readPos;
		if (enableRemaining(pos + 1))
		{
			readPos = pos + 1;
			return _readByte(pos);
		}
		return 0;
	}
	@Override
	public short readShort()
	{
		final var pos = readPos;
		if (enableRemaining(pos + 2))
		{
			readPos = pos + 2;
			return _readShort(pos);
		}
		return 0;
	}
	@Override
	public int readInt()
	{
		final var pos = readPos;
		if (enableRemaining(pos + 4))
		{
			readPos = pos + 4;
			return _readInt(pos);
		}
		return 0;
	}
	@Override
	public long readLong()
	{
		final var pos = readPos;
		if (enableRemaining(pos + 8))
		{
			readPos = pos + 8;
			return _readLong(pos);
		}
		return 0;
	}
	
	/*----------------channel-----------------*/
	/**
	 * Reads the channel to its end; -1 when it gave nothing.
	 */
	@Override
	public int write(final ReadableByteChannel channel)
	{
		return write(channel, Integer.MAX_VALUE);
	}

	@Override
	public int write(final ReadableByteChannel channel, final int len)
	{
		// Returns 0 for a null channel or a len below 1; otherwise the transfer helper's result is
		// returned as is.
		return channel == null || len < 1 ? 0 : NetBufferUtil.transferByCacheBuf(channel, this, len);
	}

	//write
	@Override
	public abstract void _writeBytes(final int pos, final byte[] buf, final int off, final int len);
	@Override
	public abstract void _writeBytes(final int pos, final ByteBuffer buf, final int len);
	//read
	@Override
	public abstract void _readBytes(final int pos, final byte[] buf, final int off, final int len);
	@Override
	public abstract void _readBytes(final int pos, final ByteBuffer buf, final int len);
}
