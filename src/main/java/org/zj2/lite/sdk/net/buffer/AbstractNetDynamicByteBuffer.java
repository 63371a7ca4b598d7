/*
 * Adds byte-level reads and writes, stream adapters and channel and stream transfers to the
 * block-based growable buffer. Bulk copies are split into pieces that never cross a block boundary
 * before calling the _writeBytes/_readBytes hooks, while single values go to _writeByte,
 * _writeShort and similar hooks with their start position. Writes first grow capacity to fit the
 * whole request, so they always complete; reads are cut to the readable length. Transfers from
 * channels and streams are delegated to NetBufferUtil.transferByCacheBuf.
 */
package org.zj2.lite.sdk.net.buffer;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

public abstract class AbstractNetDynamicByteBuffer<T> extends AbstractNetDynamicBuffer<T> implements NetByteBuffer, NetByteBufferUnsafe {

    protected final boolean direct;

    private OutputStream outputStream;
    private InputStream inputStream;

    /**
     * Uses the default block size of the no-argument parent constructor.
     */
    public AbstractNetDynamicByteBuffer(boolean direct) {
        this.direct = direct;
    }

    public AbstractNetDynamicByteBuffer(int bufferCapacity, boolean direct) {
        super(bufferCapacity);
        this.direct = direct;
    }

    @Override
    public boolean isDirect() {
        return direct;
    }

    /**
     * Created on first call and then returned every time, so all callers share one stream over
     * this buffer.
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

    @Override
    public int write(byte[] buf, int off, int len) {
        if (buf == null || len < 1) return 0;

        int pos = writePos;
        int remain = len;

        // Growing once for the whole length means every block the loop touches already exists.
        ensureCapacity(pos + len);

        do {
            // Example with 2048-byte blocks: writePos 2000 and len 100 copy 48 bytes to finish the
            // block, then 52 at the start of the next.
            int wrote = Math.min(bufferCapacity - (pos & mask), remain);
            _writeBytes(pos, buf, off, wrote);

            remain -= wrote;
            off += wrote;
            pos += wrote;
        } while (remain > 0);

        // writePos moves only after all pieces are copied, and the full len is always returned.
        writePos = pos;
        return len;
    }

    @Override
    public int write(ByteBuffer buf) {
        int len = (buf == null) ? 0 : buf.remaining();
        if (len < 1) return 0;

        int pos = writePos;
        int remain = len;

        ensureCapacity(pos + len);

        do {
            int wrote = Math.min(bufferCapacity - (pos & mask), remain);
            _writeBytes(pos, buf, wrote);

            remain -= wrote;
            pos += wrote;
        } while (remain > 0);

        writePos = pos;
        return len;
    }

    @Override
    public int read(byte[] buf, int off, int len) {
        if (buf == null || len < 1) return 0;

        // Returns -1 when nothing is readable; otherwise up to len bytes, e.g. 30 readable and len
        // 100 read 30.
        len = Math.min(readableLength(), len);
        if (len < 1) return -1;

        int pos = readPos;
        int remain = len;

        do {
            int read = Math.min(bufferCapacity - (pos & mask), remain);
            _readBytes(pos, buf, off, read);

            pos += read;
            off += read;
            remain -= read;
        } while (remain > 0);

        readPos = pos;
        return len;
    }

    @Override
    public int read(ByteBuffer buf) {
        int len = (buf == null) ? 0 : buf.remaining();
        if (len < 1) return 0;

        len = Math.min(readableLength(), len);
        if (len < 1) return -1;

        int pos = readPos;
        int remain = len;

        do {
            int read = Math.min(bufferCapacity - (pos & mask), remain);
            _readBytes(pos, buf, read);

            pos += read;
            remain -= read;
        } while (remain > 0);

        readPos = pos;
        return len;
    }

    @Override
    public boolean write(int b) {
        // No readonly check is needed: the dynamic base constructor always passes false.
        int pos = writePos;
        ensureCapacity(pos + 1);

        writePos = pos + 1;
        _writeByte(pos, b);

        return true;
    }

    @Override
    public boolean writeShort(int v) {
        int pos = writePos;
        ensureCapacity(pos + 2);

        writePos = pos + 2;
        _writeShort(pos, v);

        return true;
    }

    @Override
    public boolean writeInt(int v) {
        int pos = writePos;
        ensureCapacity(pos + 4);

        writePos = pos + 4;
        _writeInt(pos, v);

        return true;
    }

    @Override
    public boolean writeLong(long v) {
        int pos = writePos;
        ensureCapacity(pos + 8);

        writePos = pos + 8;
        _writeLong(pos, v);

        return true;
    }

    @Override
    public byte read() {
        int pos = readPos;

        // Each read returns 0 and leaves readPos unchanged if fewer bytes remain than the value
        // needs, e.g. readInt with 3 readable bytes.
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
        // No length cap is computed here, unlike the fixed buffer; how much is moved is decided by
        // NetBufferUtil.
        return (channel == null) ? 0 : NetBufferUtil.transferByCacheBuf(channel, this);
    }

    @Override
    public int write(ReadableByteChannel channel, int len) {
        return (channel == null || len < 1) ? 0 : NetBufferUtil.transferByCacheBuf(channel, this, len);
    }

    @Override
    public int read(WritableByteChannel channel, int len) {
        if (channel == null || len < 1) return 0;

        // The outgoing length is cut to the readable bytes, and -1 signals an empty buffer before
        // any transfer.
        len = Math.min(len, readableLength());
        if (len < 1) return -1;

        return NetBufferUtil.transferByCacheBuf(this, channel, len);
    }

    @Override
    public int write(InputStream stream) {
        if (stream == null) return 0;

        return NetBufferUtil.transferByCacheBuf(stream, this);
    }

    @Override
    public int write(InputStream stream, int len) {
        if (stream == null || len < 1) return 0;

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
     * From the bulk methods here, hooks receive ranges already split so they stay inside one
     * block.
     */
    @Override
    public abstract void _writeBytes(int pos, byte[] buf, int off, int len);

    @Override
    public abstract void _writeBytes(int pos, ByteBuffer buf, int len);

    @Override
    public abstract void _readBytes(int pos, byte[] buf, int off, int len);

    @Override
    public abstract void _readBytes(int pos, ByteBuffer buf, int len);

}
