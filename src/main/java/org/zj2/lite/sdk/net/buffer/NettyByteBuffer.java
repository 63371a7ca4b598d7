/*
 * Adapts a Netty ByteBuf to NetByteBuffer, mapping the read and write positions onto the ByteBuf's
 * reader and writer indexes. Bulk transfers share one return rule: 0 for a null source or a length
 * below 1, -1 when the buffer is read-only or has no room or no data left, and otherwise the
 * number of bytes moved. Typed reads return 0 without moving the reader when too few bytes have
 * been written. Checked IOExceptions escape unchecked through @SneakyThrows.
 */
package org.zj2.lite.sdk.net.buffer;

import io.netty.buffer.ByteBuf;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.ScatteringByteChannel;
import java.nio.channels.WritableByteChannel;

import lombok.SneakyThrows;
import org.zj2.lite.common.util.NumUtil;

public class NettyByteBuffer implements NetByteBuffer {
    private final ByteBuf buffer;

    /**
     * Both stream wrappers are created on first request and then reused for this buffer.
     */
    private OutputStream outputStream;
    private InputStream inputStream;

    public NettyByteBuffer(ByteBuf buffer) {
        this.buffer = buffer;
    }

    @Override
    public Object rawBuffer() {
        return buffer;
    }

    @Override
    public boolean isReadonly() {
        return buffer.isReadOnly();
    }

    @Override
    public boolean isDirect() {
        return buffer.isDirect();
    }

    /**
     * Reports Netty's max capacity, the growth limit, not the size allocated now.
     */
    public int capacity() {
        return buffer.maxCapacity();
    }

    /**
     * Single-value writes check against max capacity, so Netty may grow the ByteBuf to fit them.
     */
    protected boolean enableCapacity(int capacity) {
        return capacity <= buffer.maxCapacity();
    }

    /**
     * Typed reads pass readerIndex plus the value width, so they succeed only when that many bytes
     * lie before the writer index.
     */
    protected boolean enableRemaining(int pos) {
        return pos <= buffer.writerIndex();
    }

    @Override
    public int writePos() {
        return buffer.writerIndex();
    }

    @Override
    public int readPos() {
        return buffer.readerIndex();
    }

    @Override
    public void mark() {
        buffer.markReaderIndex();
        buffer.markWriterIndex();
    }

    @Override
    public void markReadPos() {
        buffer.markReaderIndex();
    }

    @Override
    public void markWritePos() {
        buffer.markWriterIndex();
    }

    @Override
    public void reset() {
        buffer.resetReaderIndex();
        buffer.resetWriterIndex();
    }

    @Override
    public void resetReadPos() {
        buffer.resetReaderIndex();
    }

    @Override
    public void resetWritePos() {
        buffer.resetWriterIndex();
    }

    /**
     * Netty's clear sets both indexes to 0 and leaves the bytes in place.
     */
    @Override
    public void clear() {
        buffer.clear();
    }

    /**
     * Clamps pos into [readerIndex, maxCapacity], growing the ByteBuf when pos passes its current
     * capacity, and returns the previous writer index, not the new one.
     */
    @Override
    public int writePos(int pos) {
        int oldPos = buffer.writerIndex();
        int newPos = NumUtil.plus.between(pos, buffer.readerIndex(), buffer.maxCapacity());
        if(newPos > buffer.capacity()) {
            buffer.capacity(newPos);
        }
        buffer.writerIndex(newPos);
        return oldPos;
    }

    /**
     * Clamps into [0, writerIndex] so the reader never passes written data, and returns the
     * previous reader index.
     */
    @Override
    public int readPos(int pos) {
        int oldPos = buffer.readerIndex();
        buffer.readerIndex(NumUtil.plus.between(pos, 0, buffer.writerIndex()));
        return oldPos;
    }

    /**
     * Returns the old index from writePos; e.g. writerIndex 10 plus 5 asks for 15, which is
     * clamped to at most maxCapacity, and 10 comes back.
     */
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
        // Returns false without writing when read-only or when one more byte would pass max
        // capacity.
        if(!isReadonly() && enableCapacity(buffer.writerIndex() + 1)) {
            buffer.writeByte(b);
            return true;
        }

        return false;
    }

    @Override
    public int write(byte[] buf, int off, int len) {
        if((buf == null) || (len < 1)) {
            return 0;
        }
        if(isReadonly()) {
            return -1;
        }
        // Capped by writableBytes, the room in the current capacity, so the result can be smaller
        // than len and this path does not grow the ByteBuf.
        len = Math.min(len, buffer.writableBytes());
        if(len < 1) {
            return -1;
        }
        buffer.writeBytes(buf, off, len);
        return len;
    }

    @Override
    public int write(ByteBuffer buf) {
        int len = (buf == null) ? 0 : buf.remaining();
        if(len < 1) {
            return 0;
        }
        if(isReadonly()) {
            return -1;
        }
        len = Math.min(len, buffer.writableBytes());
        if(len < 1) {
            return -1;
        }
        // Shrinks the source limit so writeBytes copies exactly len bytes, then restores it; e.g.
        // position 0, limit 100, 30 writable gives limit 30, copies 30, leaves position 30, limit
        // 100.
        int limit = buf.limit();
        buf.limit(buf.position() + len);
        buffer.writeBytes(buf);
        buf.limit(limit);

        return len;
    }


    @Override
    public int write(ReadableByteChannel channel) {
        // The maxWritableBytes request is cut to writableBytes by the overload below.
        return write(channel, buffer.maxWritableBytes());
    }

    @Override
    @SneakyThrows
    public int write(ReadableByteChannel channel, int len) {
        if((channel == null) || (len < 1)) {
            return 0;
        }
        if(isReadonly()) {
            return -1;
        }
        len = Math.min(len, buffer.writableBytes());
        if (len < 1) {
            return -1;
        }

        // Scattering channels read straight into the ByteBuf; other channels go through
        // NetBufferUtil.transferByCacheBuf.
        if (channel instanceof ScatteringByteChannel) {
            return buffer.writeBytes((ScatteringByteChannel) channel, len);
        }

        return NetBufferUtil.transferByCacheBuf(channel, this, len);
    }

    @Override
    public int write(InputStream stream) {
        // Returns -1 at once when the current capacity is full.
        int len =  buffer.writableBytes();
        return (len == 0) ? -1 : write(stream, len);
    }

    @Override
    @SneakyThrows
    public int write(InputStream stream, int len) {
        if((stream == null) || (len < 1)) {
            return 0;
        }
        if(isReadonly()) {
            return -1;
        }
        len = Math.min(len, buffer.writableBytes());
        if (len < 1) {
            return -1;
        }
        return buffer.writeBytes(stream, len);
    }

    @Override
    public boolean writeShort(int v) {
        if(isReadonly()) {
            return false;
        }

        // Same capacity rule as write(int), with the two-byte width of a short.
        if(enableCapacity(buffer.writerIndex() + 2)) {
            buffer.writeShort(v);

            return true;
        }

        return false;
    }

    @Override
    public boolean writeInt(int v) {
        if(isReadonly()) {
            return false;
        }

        if(enableCapacity(buffer.writerIndex() + 4)) {
            buffer.writeInt(v);

            return true;
        }

        return false;
    }

    @Override
    public boolean writeLong(long v) {
        if(isReadonly()) {
            return false;
        }

        if(enableCapacity(buffer.writerIndex() + 8)) {
            buffer.writeLong(v);

            return true;
        }

        return false;
    }

    @Override
    public byte read() {
        // With nothing left to read this returns 0 and leaves the reader where it was.
        return enableRemaining(buffer.readerIndex() + 1) ? buffer.readByte() : 0;
    }

    @Override
    public int read(byte[] buf, int off, int len) {
        if((buf == null) || (len < 1)) {
            return 0;
        }

        // Capped by readableBytes, so fewer than len bytes may be copied.
        len = Math.min(len, buffer.readableBytes());
        if(len < 1) {
            return -1;
        }
        buffer.readBytes(buf, off, len);
        return len;
    }

    @Override
    public int read(ByteBuffer buf) {
        int len = (buf == null) ? 0 : buf.remaining();
        if(len < 1) {
            return 0;
        }

        len = Math.min(len, buffer.readableBytes());
        if(len < 1) {
            return -1;
        }

        // Same limit trick as write(ByteBuffer): the target gets at most len bytes, and its
        // position advances by len.
        int limit = buf.limit();
        buf.limit(buf.position() + len);
        buffer.readBytes(buf);
        buf.limit(limit);

        return len;
    }

    @Override
    @SneakyThrows
    public int read(WritableByteChannel channel, int len) {
        if((channel == null) || (len < 1)) {
            return 0;
        }

        len = Math.min(len, buffer.readableBytes());
        if (len < 1) {
            return -1;
        }

        // Gathering channels take bytes straight from the ByteBuf; other channels use
        // NetBufferUtil.transferByCacheBuf.
        if (channel instanceof GatheringByteChannel) {
            return buffer.readBytes((GatheringByteChannel) channel, len);
        }
        return NetBufferUtil.transferByCacheBuf(this, channel, len);
    }

    @Override
    @SneakyThrows
    public int read(OutputStream stream, int len) {
        if((stream == null) || (len < 1)) {
            return 0;
        }
        len = Math.min(len, buffer.readableBytes());
        if (len < 1) {
            return -1;
        }
        // Netty advances the reader index by len as it writes to the stream.
        buffer.readBytes(stream, len);
        return len;
    }

    @Override
    public short readShort() {
        return enableRemaining(buffer.readerIndex() + 2) ? buffer.readShort() : 0;
    }

    @Override
    public int readInt() {
        // E.g. readerIndex 6 and writerIndex 9 gives 10 > 9, so 0 is returned and the reader stays
        // at 6.
        return enableRemaining(buffer.readerIndex() + 4) ? buffer.readInt() : 0;
    }

    @Override
    public long readLong() {
        return enableRemaining(buffer.readerIndex() + 8) ? buffer.readLong() : 0;
    }

    @Override
    public OutputStream outputStream() {
        return (outputStream == null)
                ? outputStream = new NetByteBufferOutputStream(this)
                : outputStream;
    }

    @Override
    public InputStream inputStream() {
        return (inputStream == null)
                ? inputStream = new NetByteBufferInputStream(this)
                : inputStream;
    }
}
