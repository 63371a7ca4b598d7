/*
 * A fixed-size buffer over one caller-supplied ByteBuffer, where logical positions are absolute
 * indexes into it. Every bulk access first calls clear() and then sets position, and limit where
 * needed. That makes the wrapped buffer's own position and limit scratch state, with the
 * base-class cursors as the real record. The read-only and direct flags are taken from the wrapped
 * buffer.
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
public class NetFixedByteBuffer extends AbstractNetFixedByteBuffer<ByteBuffer> {

    public NetFixedByteBuffer(ByteBuffer buffer) {
        // Capacity, not limit or remaining, sets the size, so whatever position and limit the
        // caller had set are ignored.
        super(buffer.isReadOnly(), buffer, buffer.capacity(), buffer.isDirect());
    }

    public NetFixedByteBuffer(ByteBuffer buffer, int off, int len) {
        this(buffer);
        // The readable window becomes [off, off + len), the same as in the byte[] variant.
        writePos(off + len);
        readPos(off);
    }

    /*
     * module method
     * start
     */

    @Override
    public void _writeByte(int pos, int b) {
        raw.put(pos, (byte) b);
    }

    @Override
    public byte _readByte(int pos) {
        return raw.get(pos);
    }

    @Override
    public void _writeBytes(int pos, @NotNull byte[] srcBuf, int srcOff, int len) {
        raw.clear().position(pos).put(srcBuf, srcOff, len);
    }

    @Override
    public void _writeBytes(int pos, @NotNull ByteBuffer srcBuf, int len) {
        int limit = srcBuf.limit();
        // srcBuf's limit is narrowed so put copies exactly len bytes, then restored so the caller
        // keeps its limit.
        raw.clear().position(pos).put(srcBuf.limit(srcBuf.position() + len));
        srcBuf.limit(limit);
    }

    @Override
    public void _readBytes(int pos, @NotNull byte[] dstBuf, int dstOff, int len) {
        raw.clear().position(pos).get(dstBuf, dstOff, len);
    }

    @Override
    public void _readBytes(int pos, @NotNull ByteBuffer dstBuf, int len) {
        // Setting the limit to pos + len makes put copy exactly len bytes from pos.
        dstBuf.put(raw.clear().position(pos).limit(pos + len));
    }

    /*
     * module method
     * end
     */

    /*
     * write(*)
     */

    @SneakyThrows
    @Override
    public int write(@Nullable ReadableByteChannel channel, int len) {
        if (channel == null || len < 1) return 0;
        // len is clamped to the free space, so a full buffer gives -1.
        if ((len = Math.min(len, writableLength())) < 1) return -1;
        int pos = writePos;
        // One channel.read fills the window [pos, pos + len). A non-blocking channel may return 0
        // and end of stream returns -1; both are passed back without moving writePos.
        int wrote = channel.read(raw.clear().position(pos).limit(pos + len));
        if (wrote > 0) writePos = pos + wrote;
        return wrote;
    }

    /*
     * read(*)
     */

    @SneakyThrows
    @Override
    public int read(@Nullable WritableByteChannel channel, int len) {
        if (channel == null || len < 1) return 0;
        if ((len = Math.min(len, readableLength())) < 1) return -1;
        int pos = readPos;
        // One channel.write from [pos, pos + len). A count of 0 from a busy non-blocking channel
        // leaves readPos where it was.
        int read = channel.write(raw.clear().position(pos).limit(pos + len));
        if (read > 0) readPos = pos + read;
        return read;
    }
}
