/*
 * Byte buffer over a fixed store that may be readonly. Bulk writes and reads copy as much as fits
 * or remains and report that count, while single values are written or read whole or not at all.
 * Storage access goes through the _writeBytes/_readBytes and fixed-size hooks. Channel input is
 * capped to the free space before NetBufferUtil.transferByCacheBuf, and the stream adapters are
 * created on first use and cached.
 */
package org.zj2.lite.net.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

public abstract class AbstractNetFixedByteBuffer<T> extends AbstractNetFixedBuffer<T>
	implements NetByteBuffer, NetByteBufferUnsafe
{
	protected final boolean direct;
	private OutputStream outputStream;
	private InputStream inputStream;
	
	public AbstractNetFixedByteBuffer(final T buffer, final int capacity, final boolean direct)
	{
		super(buffer, capacity);
		this.direct = direct;
	}
	
	public AbstractNetFixedByteBuffer(final boolean readonly, final T buffer, final int capacity, final boolean direct)
	{
		super(readonly, buffer, capacity);
		this.direct = direct;
	}
	
	@Override
	public boolean isDirect()
	{
		return direct;
	}

	/*------------write-------------*/
	@Override
	public int write(final byte[] buf, final int off, int len)
	{
		// Results come in this order: 0 for a null buffer or len below 1, then -1 when readonly,
		// then -1 again when no room is left.
		if (buf == null || len < 1)
		{
			return 0;
		}
		if (isReadonly())
		{
			return -1;
		}
		final var pos = writePos;
		// Partial write: with capacity 16, writePos 12 and len 10, only 4 bytes are copied and 4
		// is returned.
		len = Math.min(len, capacity - pos);
		if (len < 1)
		{
			return -1;
		}
		// Unlike the single-value writes, writePos moves only after the hook has copied.
		_writeBytes(pos, buf, off, len);
		writePos = pos + len;
		return len;
	}

	@Override
	public int write(final ByteBuffer buf)
	{
		final var len = buf == null ? 0 : buf.remaining();
		if (len < 1)
		{
			return 0;
		}
		if (isReadonly())
		{
			return -1;
		}
		final var pos = writePos;
		
		final int wrote = Math.min(len, capacity - pos);
		if (wrote < 1)
		{
			return -1;
		}
		_writeBytes(pos, buf, wrote);
		writePos = pos + wrote;
		return wrote;
	}
	
	/*------------read--------------*/
	@Override
	public int read(final byte[] buf, final int off, int len)
	{
		if (buf == null || len < 1)
		{
			return 0;
		}
		final var pos = readPos;
		// Clipped to the readable bytes, returning -1 when none are left; readPos moves after the
		// copy.
		len = Math.min(len, writePos - pos);
		if (len < 1)
		{
			return -1;
		}
		_readBytes(pos, buf, off, len);
		readPos = pos + len;
		return len;
	}

	@Override
	public int read(final ByteBuffer buf)
	{
		final var len = buf == null ? 0 : buf.remaining();
		if (len < 1)
		{
			return 0;
		}
		final var pos = readPos;
		
		final int read = Math.min(len, writePos - pos);
		if (read < 1)
		{
			return -1;
		}
		_readBytes(pos, buf, read);
		readPos = pos + read;
		return read;
	}

	/*--------------single-------------*/
	@Override
	public boolean write(final int b)
	{
		if (isReadonly())
		{
			return false;
		}
		final var pos = writePos;
		// Refused whole when it does not fit, and writeShort, writeInt and writeLong follow the
		// same rule: at writePos 14 of capacity 16, a short fits but an int is rejected and
		// nothing is written.
		if (enableCapacity(pos + 1))
		{
			writePos = pos + 1;
			_writeByte(pos, b);
			return true;
		}
		return false;
	}
	
	@Override
	public boolean writeShort(final int v)
	{
		if (isReadonly())
		{
			return false;
		}
		final var pos = writePos;
		if (enableCapacity(pos + 2))
		{
			writePos = pos + 2;
			_writeShort(pos, v);
			return true;
		}
		return false;
	}
	
	@Override
	public boolean writeInt(final int v)
	{
		if (isReadonly())
		{
			return false;
		}
		final var pos = writePos;
		if (enableCapacity(pos + 4))
		{
			writePos = pos + 4;
			_writeInt(pos, v);
			return true;
		}
		return false;
	}

	@Override
	public boolean writeLong(final long v)
	{
		if (isReadonly())
		{
			return false;
		}
		final var pos = writePos;
		if (enableCapacity(pos + 8))
		{
			writePos = pos + 8;
			_writeLong(pos, v);
			return true;
		}
		return false;
	}
	
	@Override
	public byte read()
	{
		// Returns 0 without moving readPos when too few bytes remain.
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
	
	/*--------------channel-------------*/
	@Override
	public int write(final ReadableByteChannel channel)
	{
		// Offers all the free space to the channel; a full buffer gives -1 without touching the
		// channel.
		final var len = writableLength();
		return len == 0 ? -1 : write(channel, len);
	}

	@Override
	public int write(final ReadableByteChannel channel, int len)
	{
		if (channel == null || len < 1)
		{
			return 0;
		}
		// Cut to the free space; -1 when the buffer is full.
		len = Math.min(len, writableLength());
		if (len < 1)
		{
			return -1;
		}
		return NetBufferUtil.transferByCacheBuf(channel, this, len);
	}

	/*----------------------*/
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
}
