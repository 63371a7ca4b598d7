/*
 * A growable byte buffer built from ByteBuffer chunks, either heap or direct. getBuffer(pos)
 * clears the chunk at index pos >>> shift and moves its position to pos & mask, so every access
 * starts from a known state whatever earlier calls did to position or limit. Channel transfers
 * narrow a chunk's limit so each step stays inside one chunk, and loop to cross boundaries.
 * Multi-byte primitives use the chunk's relative get/put and fall back to the inherited
 * _writeShort, _readInt and similar helpers when a value would straddle two chunks. The readPos
 * and writePos cursors belong to the base class and are advanced here.
 */
package org.zj2.lite.sdk.net.buffer;

import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @apiNote 使用方/实现方无需检测 非null
 */
public class NetDynamicByteBuffer extends AbstractNetDynamicByteBuffer<ByteBuffer> {

    public NetDynamicByteBuffer() {
        // Defaults to direct memory.
        super(true);
    }

    public NetDynamicByteBuffer(boolean direct) {
        super(direct);
    }

    /*
     * ------------------------------
     * ------ field, Constructor
     * ------------------------------
     */

    public NetDynamicByteBuffer(int bufferCapacity, boolean direct) {
        super(bufferCapacity, direct);
    }

    @Override
    protected ByteBuffer[] createBuffers(int bufferSize) {
        return new ByteBuffer[bufferSize];
    }

    @Override
    protected ByteBuffer createBuffer(int bufferCapacity) {
        // The direct flag set by the constructor decides heap or off-heap allocation for every
        // chunk.
        return direct ? ByteBuffer.allocateDirect(bufferCapacity) : ByteBuffer.allocate(bufferCapacity);
    }

    @SneakyThrows
    @Override
    public int write(@Nullable ReadableByteChannel channel) {
        if (channel == null) return 0;
        int totalWrote = 0;
        int pos = writePos;
        ensureCapacity(pos + 1);
        ByteBuffer buffer;
        int wrote;
        do {
            buffer = getBuffer(pos);
            // channel.read fills from the position set by getBuffer up to the limit, which clear()
            // left at capacity, so each pass fills at most the rest of this chunk.
            wrote = channel.read(buffer);
            if (wrote != -1) {
                pos += wrote;
                totalWrote += wrote;
                ensureCapacity(pos + 1);
            }
            // A non-blocking channel with no data gives 0, which ends the loop like end of stream.
        } while (wrote > 0);
        writePos = pos;
        // Returns -1 when nothing was read, otherwise the total byte count.
        return totalWrote == 0 ? -1 : totalWrote;
    }

    @SneakyThrows
    @Override
    public int write(@Nullable ReadableByteChannel channel, int len) {
        if (channel == null || len < 1) return 0;
        int totalWrote = 0;
        int pos = writePos;
        int remain = len;
        ensureCapacity(pos + 1);
        ByteBuffer buffer;
        int wrote;
        do {
            buffer = getBuffer(pos);
            wrote = Math.min(remain, buffer.remaining());
            // Narrowing the limit keeps channel.read from taking more than remain bytes. For
            // example, remain 10 in a chunk with 500 free bytes sets the limit 10 past the
            // position.
            buffer.limit(buffer.position() + wrote);
            wrote = channel.read(buffer);
            if (wrote != -1) {
                pos += wrote;
                totalWrote += wrote;
                remain -= wrote;
                ensureCapacity(pos + 1);
            }
        } while (wrote > 0 && remain > 0);
        writePos = pos;
        return totalWrote == 0 ? -1 : totalWrote;
    }

    /*
     * write(), read() 基础类型
     */

    @Override
    public boolean writeShort(int v) {
        int pos = writePos;
        ensureCapacity(pos + 2);
        // Both bytes are reserved first, and writePos is advanced before the write because the
        // write itself uses the saved pos.
        writePos = pos + 2;
        ByteBuffer buffer = getBuffer(pos);
        // Fewer than 2 bytes left in this chunk means the value crosses into the next chunk, so it
        // goes through _writeShort at pos. For example, pos on the chunk's last byte leaves
        // remaining() at 1.
        if (buffer.remaining() < 2) {
            _writeShort(pos, v);
        } else {
            buffer.putShort((short) v);
        }
        return true;
    }

    @Override
    public boolean writeInt(int v) {
        int pos = writePos;
        ensureCapacity(pos + 4);
        ByteBuffer buffer;
        writePos = pos + 4;
        // Same chunk-boundary split as writeShort, for 4 bytes.
        if ((buffer = getBuffer(pos)).remaining() < 4) {
            _writeInt(pos, v);
        } else {
            buffer.putInt(v);
        }
        return true;
    }

    @Override
    public boolean writeLong(long v) {
        int pos = writePos;
        ensureCapacity(pos + 8);
        writePos = pos + 8;
        ByteBuffer buffer = getBuffer(pos);
        // Same chunk-boundary split, for 8 bytes.
        if (buffer.remaining() < 8) {
            _writeLong(pos, v);
        } else {
            buffer.putLong(v);
        }
        return true;
    }

    @SneakyThrows
    @Override
    public int read(@Nullable WritableByteChannel channel, int len) {
        if (channel == null || len < 1) return 0;
        // len is clamped to the unread bytes. An empty buffer gives -1, while a null channel or a
        // non-positive len gives 0.
        if ((len = Math.min(len, readableLength())) < 1) return -1;
        int totalRead = 0;
        int pos = readPos;
        int remain = len;
        ByteBuffer buffer;
        int read;
        do {
            buffer = getBuffer(pos);
            read = Math.min(remain, buffer.remaining());
            // Limiting the chunk to the bytes still wanted stops channel.write from sending past
            // the requested length or past the written data.
            buffer.limit(buffer.position() + read);
            read = channel.write(buffer);
            if (read != -1) {
                pos += read;
                totalRead += read;
                remain -= read;
            }
            // A non-blocking channel with a full send buffer takes 0 bytes, which ends the loop.
        } while (read > 0 && remain > 0);
        readPos = pos;
        return totalRead == 0 ? -1 : totalRead;
    }

    /*
     * read() 基础类型
     */

    @Override
    public short readShort() {
        int pos = readPos;
        // The length check runs before readPos moves, so a too-short buffer leaves readPos
        // unchanged.
        if (enableRemaining(pos + 2)) {
            readPos = pos + 2;
            ByteBuffer buffer = getBuffer(pos);
            // A value split across two chunks is read through _readShort; otherwise the chunk's
            // relative getShort is used.
            return buffer.remaining() < 2 ? _readShort(pos) : buffer.getShort();
        }
        return 0; // not enough readable bytes, return value is meaningless
    }

    @Override
    public int readInt() {
        int pos = readPos;
        if (enableRemaining(pos + 4)) {
            readPos = pos + 4;
            ByteBuffer buffer = getBuffer(pos);
            return buffer.remaining() < 4 ? _readInt(pos) : buffer.getInt();
        }
        return 0; // not enough readable bytes, return value is meaningless
    }

    @Override
    public long readLong() {
        int pos = readPos;
        if (enableRemaining(pos + 8)) {
            readPos = pos + 8;
            ByteBuffer buffer = getBuffer(pos);
            return buffer.remaining() < 8 ? _readLong(pos) : buffer.getLong();
        }
        return 0L; // not enough readable bytes, return value is meaningless
    }

    /*
     * module method
     * start
     */

    @Override
    public void _writeBytes(int pos, @NotNull byte[] srcBuf, int srcOff, int len) {
        getBuffer(pos).put(srcBuf, srcOff, len);
    }

    @Override
    public void _writeBytes(int pos, @NotNull ByteBuffer srcBuf, int len) {
        int limit = srcBuf.limit();
        // srcBuf's limit is narrowed so put moves exactly len bytes, then restored on the next
        // line so the caller keeps its limit while srcBuf's position still advances by len.
        getBuffer(pos).put(srcBuf.limit(srcBuf.position() + len));
        srcBuf.limit(limit);
    }

    @Override
    public void _readBytes(int pos, @NotNull byte[] dstBuf, int dstOff, int len) {
        getBuffer(pos).get(dstBuf, dstOff, len);
    }

    @Override
    public void _readBytes(int pos, @NotNull ByteBuffer dstBuf, int len) {
        // limit, position
        ByteBuffer buffer = getBuffer(pos);
        // Narrowing this chunk's limit makes put copy exactly len bytes. The chunk is left in this
        // state, and the next getBuffer clears it again.
        buffer.limit(buffer.position() + len);
        dstBuf.put(buffer);
    }

    @Override
    protected ByteBuffer getBuffer(int pos) {
        // clear() puts the limit back to capacity after earlier narrowing, so puts and gets can
        // reach the whole chunk from pos & mask on.
        return raw[pos >>> shift].clear().position(pos & mask);
    }

    @Override
    public void _writeByte(int pos, int b) {
        // Absolute put ignores position but still checks the index against the limit, so clear()
        // is needed to undo any limit narrowed by an earlier transfer.
        raw[pos >>> shift].clear().put(pos & mask, (byte) b);
    }

    @Override
    public byte _readByte(int pos) {
        return raw[pos >>> shift].clear().get(pos & mask);
    }

    /*
     * module method
     * end
     */
}
