/*
 * Implements byte-level reads, writes and transfers for a buffer whose capacity never grows. Bulk
 * writes and reads are truncated to the free or readable space and return the count moved, 0 for a
 * null or empty request, and -1 when nothing fits, nothing is readable, or a write meets a
 * readonly buffer; single-value writes are all-or-nothing and return false instead. Positions
 * advance after the _writeBytes/_readBytes hooks for bulk copies but before the hooks for single
 * values. Channel and stream transfers are capped the same way and delegated to NetBufferUtil.
 */
package org.zj2.lite.sdk.net.buffer;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

public abstract class AbstractNetFixedByteBuffer<T> extends AbstractNetFixedBuffer<T> implements NetByteBuffer, NetByteBufferUnsafe {

    /**
     * Only reported through isDirect; the storage itself comes from the caller.
     */
    protected final boolean direct;

    private OutputStream outputStream;
    private InputStream inputStream;

    public AbstractNetFixedByteBuffer(T buffer, int capacity, boolean direct) {
        super(buffer, capacity);

        this.direct = direct;
    }

    public AbstractNetFixedByteBuffer(boolean readonly, T buffer, int capacity, boolean direct) {
        super(readonly, buffer, capacity);

        this.direct = direct;
    }

    @Override
    public boolean isDirect() {
        return direct;
    }

    @Override
    public int write(byte[] buf, int off, int len) {
        // Null or empty input is checked before readonly, so it returns 0 even on a readonly
        // buffer.
        if (buf == null || len < 1) return 0;
        if (isReadonly()) return -1;

        int pos = writePos;

        // Example: capacity 16, writePos 10, len 10 writes 6 bytes and returns 6; at writePos 16
        // the result is -1.
        len = Math.min(len, capacity - pos);
        if (len < 1) return -1;

        _writeBytes(pos, buf, off, len);

        writePos = pos + len;
        return len;
    }

    @Override
    public int write(ByteBuffer buf) {
        int len = (buf == null) ? 0 : buf.remaining();
        if (len < 1) return 0;
        if (isReadonly()) return -1;

        int pos = writePos;

        len = Math.min(len, capacity - pos);
        if (len < 1) return -1;

        _writeBytes(pos, buf, len);

        writePos = pos + len;
        return len;
    }

    @Override
    public int read(byte[] buf, int off, int len) {
        if (buf == null || len < 1) return 0;

        int pos = readPos;

        // Reads are cut the same way, to writePos - readPos.
        len = Math.min(len, writePos - pos);
        if (len < 1) return -1;

        _readBytes(pos, buf, off, len);

        readPos = pos + len;
        return len;
    }

    @Override
    public int read(ByteBuffer buf) {
        int len = (buf == null) ? 0 : buf.remaining();
        if (len < 1) return 0;

        int pos = readPos;

        len = Math.min(len, writePos - pos);
        if (len < 1) return -1;

        _readBytes(pos, buf, len);

        readPos = pos + len;
        return len;
    }

    @Override
    public boolean write(int b) {
        if (isReadonly()) return false;

        int pos = writePos;

        // A value is written only if it fits entirely; with one byte free, write(int) succeeds
        // while writeShort returns false and writes nothing.
        if (enableCapacity(pos + 1)) {
            writePos = pos + 1;
            _writeByte(pos, b);
            return true;
        }

        return false;
    }

    @Override
    public boolean writeShort(int v) {
        if (isReadonly()) return false;

        int pos = writePos;

        if (enableCapacity(pos + 2)) {
            writePos = pos + 2;
            _writeShort(pos, v);
            return true;
        }

        return false;
    }

    @Override
    public boolean writeInt(int v) {
        if (isReadonly()) return false;

        int pos = writePos;

        if (enableCapacity(pos + 4)) {
            writePos = pos + 4;
            _writeInt(pos, v);
            return true;
        }

        return false;
    }

    @Override
    public boolean writeLong(long v) {
        if (isReadonly()) return false;

        int pos = writePos;

        if (enableCapacity(pos + 8)) {
            writePos = pos + 8;
            _writeLong(pos, v);
            return true;
        }

        return false;
    }

    @Override
    public byte read() {
        int pos = readPos;

        // Returns 0 without moving readPos when fewer bytes remain than requested, e.g. readLong
        // with 7 readable.
        if (enableRemaining(pos + 1)) {
            readPos = pos + 1;
            return _readByte(pos);
        }

        return 0;
    }

    @Override
    public short readShort() {
        int pos = readPos;

        if (enableRemaining(pos + 2)) {
            readPos = pos + 2;
            return _readShort(pos);
        }

        return 0;
    }

    @Override
    public int readInt() {
        int pos = readPos;

        if (enableRemaining(pos + 4)) {
            readPos = pos + 4;
            return _readInt(pos);
        }

        return 0;
    }

    @Override
    public long readLong() {
        int pos = readPos;

        if (enableRemaining(pos + 8)) {
            readPos = pos + 8;
            return _readLong(pos);
        }

        return 0;
    }

    @Override
    public int write(ReadableByteChannel channel) {
        // Uses all remaining room as the length; a full buffer returns -1 without touching the
        // channel.
        int len = writableLength();
        return (len == 0) ? -1 : write(channel, len);
    }

    @Override
    public int write(ReadableByteChannel channel, int len) {
        if (channel == null || len < 1) return 0;

        // A caller's len larger than the free space is cut down, e.g. 100 requested with 20 free
        // passes 20 to the transfer.
        len = Math.min(len, writableLength());
        if (len < 1) return -1;

        return NetBufferUtil.transferByCacheBuf(channel, this, len);
    }

    @Override
    public int read(WritableByteChannel channel, int len) {
        if (channel == null || len < 1) return 0;

        // Outgoing transfers are limited to readable bytes, and an empty buffer gives -1.
        len = Math.min(len, readableLength());
        if (len < 1) return -1;

        return NetBufferUtil.transferByCacheBuf(this, channel, len);
    }

    @Override
    public int write(InputStream stream) {
        // Same rule as the channel overload: fill the free space, or -1 when full.
        int len = writableLength();
        return (len == 0) ? -1 : write(stream, len);
    }

    @Override
    public int write(InputStream stream, int len) {
        if (stream == null || len < 1) return 0;

        len = Math.min(len, writableLength());
        if (len < 1) return -1;

        return NetBufferUtil.transferByCacheBuf(stream, this, len);
    }

    @Override
    public int read(OutputStream stream, int len) {
        if (stream == null || len < 1) return 0;

        len = Math.min(len, readableLength());
        if (len < 1) return -1;

        return NetBufferUtil.transferByCacheBuf(this, stream, len);
    }

    /**
     * Created on the first call and cached, so repeated calls return the same stream.
     */
    @Override
    public OutputStream outputStream() {
        OutputStream stream = outputStream;
        if (stream == null) outputStream = stream = new NetByteBufferOutputStream(this);
        return stream;
    }

    @Override
    public InputStream inputStream() {
        InputStream stream = inputStream;
        if (stream == null) inputStream = stream = new NetByteBufferInputStream(this);
        return stream;
    }

}
