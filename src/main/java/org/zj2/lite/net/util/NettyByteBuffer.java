/*
 * Adapts a Netty ByteBuf to NetByteBuffer. Read and write positions are the ByteBuf's reader and
 * writer indexes, and capacity is its max capacity, so writes may grow the ByteBuf up to that
 * bound. When a buffer is read-only or full, single-value writes return false and bulk writes
 * return -1. When too few bytes remain, single-value reads return 0 and bulk reads return -1. Bulk
 * copies are cut to what fits and return the count moved. Stream views are built lazily over this
 * adapter and share its positions.
 */
package org.zj2.lite.net.util;

import io.netty.buffer.ByteBuf;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

import org.zj2.lite.common.util.NumUtil;

/**
 * Wrap byte buffer for Netty
 */
public class NettyByteBuffer implements NetByteBuffer {

    private final ByteBuf buffer;
    /**
     * Created on the first outputStream call and reused after; inputStream below works the same
     * way.
     */
    private OutputStream outputStream;
    private InputStream inputStream;

    public NettyByteBuffer(ByteBuf buffer) {
        this.buffer = buffer;
    }

    @Override public Object rawBuffer() { return buffer; }
    @Override public boolean isReadonly() { return buffer.isReadOnly(); }
    @Override public boolean isDirect() { return buffer.isDirect(); }
    public int capacity() { return buffer.maxCapacity(); }
    /**
     * Checked against maxCapacity rather than the current capacity, because the ByteBuf's write
     * methods expand it up to that bound.
     */
    protected boolean enableCapacity(int capacity) { return capacity <= buffer.maxCapacity(); }
    /**
     * With readerIndex 6 and writerIndex 8, a short fits (8) but an int does not (10).
     */
    protected boolean enableRemaining(int pos) { return pos <= buffer.writerIndex(); }
    @Override public int writePos() { return buffer.writerIndex(); }
    @Override public int readPos() { return buffer.readerIndex(); }

    /**
     * Marks live in the ByteBuf itself, so they are shared with any other code holding the same
     * ByteBuf.
     */
    @Override public void mark() {
        buffer.markReaderIndex();
        buffer.markWriterIndex();
    }

    @Override public void markReadPos() { buffer.markReaderIndex(); }
    @Override public void markWritePos() { buffer.markWriterIndex(); }

    @Override public void reset() {
        buffer.resetReaderIndex();
        buffer.resetWriterIndex();
    }

    @Override public void resetReadPos() { buffer.resetReaderIndex(); }
    @Override public void resetWritePos() { buffer.resetWriterIndex(); }
    @Override public void clear() { buffer.clear(); }

    @Override
    public int writePos(int pos) {
        int oldPos = buffer.writerIndex();
        // The target is clamped to the range readerIndex to maxCapacity rather than rejected, so an
        // out-of-range pos is silently clamped; a target past the current capacity grows the
        // ByteBuf.
        int newPos = NumUtil.plus.between(pos, buffer.readerIndex(), buffer.maxCapacity());
        // The ByteBuf rejects a writer index beyond its current capacity, so it is enlarged first.
        if (newPos > buffer.capacity()) buffer.capacity(newPos);
        buffer.writerIndex(newPos);
        // Returns the position before the move, as readPos and both increase methods do; a
        // negative step moves back.
        return oldPos;
    }

    @Override
    public int readPos(int pos) {
        int oldPos = buffer.readerIndex();
        buffer.readerIndex(NumUtil.plus.between(pos, 0, buffer.writerIndex()));
        return oldPos;
    }

    @Override
    public int increaseWritePos(int increasePos) {
        int oldPos = buffer.writerIndex();
        return writePos(oldPos + increasePos);
    }

    @Override
    public int increaseReadPos(int increasePos) {
        int oldPos = buffer.readerIndex();
        return readPos(oldPos + increasePos);
    }

    @Override
    public boolean write(int b) {
        // Read-only is tested first, so the caller gets false instead of the exception a read-only
        // ByteBuf throws on write.
        if (isReadonly() || !enableCapacity(buffer.writerIndex() + 1)) {
            return false;
        }
        buffer.writeByte(b);
        return true;
    }

    @Override
    public int write(byte[] buf, int off, int len) {
        if (buf == null || len < 1) return 0;
        if (isReadonly()) return -1;
        int pos = writePos();
        // With max capacity 16, writerIndex 12 and len 10, this writes 4 bytes and returns 4; with
        // no room left it returns -1.
        if ((len = Math.min(len, capacity() - pos)) < 1) return -1;
        buffer.writeBytes(buf, off, len);
        return len;
    }

    @Override
    public int write(ByteBuffer byteBuffer) {
        int len = byteBuffer == null ? 0 : byteBuffer.remaining();
        if (len < 1) return 0;
        if (isReadonly()) return -1;
        if ((len = Math.min(len, capacity() - writePos())) < 1) return - 1;
        int limit = byteBuffer.limit();
        // Narrowing the source's limit makes writeBytes take exactly len bytes; restoring it
        // leaves the source's position advanced by len.
        byteBuffer.limit(byteBuffer.position() + len);
        buffer.writeBytes(byteBuffer);
        byteBuffer.limit(limit);
        return len;
    }

    @Override
    public int write(ReadableByteChannel channel) {
        // maxWritableBytes asks for all the room left up to max capacity.
        return write(channel, buffer.maxWritableBytes());
    }

    @Override
    public int write(ReadableByteChannel channel, int len) {
        if (channel == null || len < 1) return 0;
        // Cut to the room left; -1 when there is none.
        if ((len = Math.min(len, capacity() - writePos())) < 1) return -1;
        return NetBufferUtil.transferByCacheBuf(channel, this, len);
    }

    @Override
    public boolean writeShort(int v) {
        if (isReadonly()) {
            return false;
        } else if (enableCapacity(buffer.writerIndex() + 2)) {
            buffer.writeShort(v);
            return true;
        }
        return false;
    }

    @Override
    public boolean writeInt(int v) {
        if (isReadonly()) {
            return false;
        } else if (enableCapacity(buffer.writerIndex() + 4)) {
            buffer.writeInt(v);
            return true;
        }
        return false;
    }

    @Override
    public boolean writeLong(long v) {
        if (isReadonly()) {
            return false;
        } else if (enableCapacity(buffer.writerIndex() + 8)) {
            buffer.writeLong(v);
            return true;
        }
        return false;
    }

    @Override
    public byte read() {
        // Gives 0 without moving the reader index when no byte is left, which cannot be told apart
        // from a stored 0.
        return enableRemaining(buffer.readerIndex() + 1) ? buffer.readByte() : 0;
    }

    @Override
    public int read(byte[] buf, int off, int len) {
        if (buf == null || len < 1) return 0;
        // -1 means nothing is left to read, while 0 above means the request itself was empty.
        if ((len = Math.min(len, readableLength())) < 1) return -1;
        buffer.readBytes(buf, off, len);
        return len;
    }

    @Override
    public int read(ByteBuffer byteBuffer) {
        int len = byteBuffer == null ? 0 : byteBuffer.remaining();
        if (len < 1) return 0;
        if ((len = Math.min(len, readableLength())) < 1) return - 1;
        int limit = byteBuffer.limit();
        // As in the ByteBuffer write, the narrowed limit lands exactly len bytes in the target,
        // and its position advances by len.
        byteBuffer.limit(byteBuffer.position() + len);
        buffer.readBytes(byteBuffer);
        byteBuffer.limit(limit);
        return len;
    }

    @Override
    public short readShort() {
        // Too few bytes gives 0 and leaves the reader index in place; readInt and readLong apply
        // the same rule with 4 and 8.
        return enableRemaining(buffer.readerIndex() + 2)
                ? buffer.readShort() : 0;
    }

    @Override
    public int readInt() {
        return enableRemaining(buffer.readerIndex() + 4)
                ? buffer.readInt() : 0;
    }

    @Override
    public long readLong() {
        return enableRemaining(buffer.readerIndex() + 8)
                ? buffer.readLong() : 0;
    }

    @Override
    public OutputStream outputStream() {
        OutputStream outputStream = this.outputStream;
        if (outputStream == null) {
            this.outputStream = outputStream = new NetByteBufferOutputStream(this);
        }
        return outputStream;
    }

    @Override
    public InputStream inputStream() {
        InputStream inputStream = this.inputStream;
        if (inputStream == null) {
            this.inputStream = inputStream = new NetByteBufferInputStream(this);
        }
        return inputStream;
    }
}
