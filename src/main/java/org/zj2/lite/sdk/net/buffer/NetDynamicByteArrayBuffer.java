/*
 * A growable byte buffer built from equally sized byte[] chunks. A logical position pos picks a
 * chunk through getBuffer(pos) and an offset inside that chunk through pos & mask. Stream writes
 * fill chunks starting at writePos and call ensureCapacity before each step, then store writePos
 * once the loop ends. Stream reads drain chunk by chunk from readPos. The underscore methods copy
 * at an explicit position without moving either cursor, and touch only the chunk that holds pos,
 * so len must fit inside that chunk.
 */
package org.zj2.lite.sdk.net.buffer;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @apiNote 使用方/实现方无需检测 非null
 */
public class NetDynamicByteArrayBuffer extends AbstractNetDynamicByteBuffer<byte[]> {

    public NetDynamicByteArrayBuffer() {
        // Arrays live on the heap, so the direct flag passed up is false.
        super(false);
    }

    public NetDynamicByteArrayBuffer(int bufferCapacity) {
        super(bufferCapacity, false);
    }

    @Override
    protected byte[][] createBuffers(int bufferSize) {
        return new byte[bufferSize][];
    }

    @Override
    protected byte[] createBuffer(int bufferCapacity) {
        return new byte[bufferCapacity];
    }

    /*
     * write(*)
     */

    @SneakyThrows
    @Override
    public int write(@Nullable InputStream stream) {
        if (stream == null) return 0;
        int totalWrote = 0;
        int pos = writePos;
        // Reserving pos + 1 makes sure a chunk exists at pos before getBuffer is called, even when
        // writePos sits exactly on a chunk boundary.
        ensureCapacity(pos + 1);
        byte[] buffer;
        int bPos;
        int wrote;
        do {
            buffer = getBuffer(pos);
            bPos = pos & mask;
            // Each read stops at the end of the current chunk. If chunks hold 1024 bytes with mask
            // 1023 and pos is 1000, bPos is 1000 and at most 24 bytes are requested; the next pass
            // starts the following chunk.
            wrote = stream.read(buffer, bPos, buffer.length - bPos);
            if (wrote != -1) {
                pos += wrote;
                totalWrote += wrote;
                ensureCapacity(pos + 1);
            }
        } while (wrote != -1);
        writePos = pos;
        // An empty result turns into -1, so a stream that is already exhausted looks like end of
        // stream to the caller; otherwise the total byte count is returned.
        return totalWrote == 0 ? -1 : totalWrote;
    }

    @SneakyThrows
    @Override
    public int write(@Nullable InputStream stream, int len) {
        if (stream == null || len < 1) return 0;
        int totalWrote = 0;
        int pos = writePos;
        int remain = len;
        ensureCapacity(pos + 1);
        byte[] buffer;
        int bPos;
        int wrote;
        do {
            buffer = getBuffer(pos);
            bPos = pos & mask;
            // Each read is capped by both the bytes still wanted and the room left in this chunk.
            wrote = stream.read(buffer, bPos, Math.min(remain, buffer.length - bPos));
            if (wrote != -1) {
                pos += wrote;
                totalWrote += wrote;
                remain -= wrote;
                ensureCapacity(pos + 1);
            }
        } while (wrote != -1 && remain > 0);
        writePos = pos;
        return totalWrote == 0 ? -1 : totalWrote;
    }

    /*
     * read(*)
     */

    @SneakyThrows
    @Override
    public int read(@Nullable OutputStream stream, int len) {
        if (stream == null || len < 1) return 0;
        // len is clamped to the unread bytes. An empty buffer gives -1, while a null stream or a
        // non-positive len gives 0.
        if ((len = Math.min(len, readableLength())) < 1) return -1;
        int totalRead = 0;
        int pos = readPos;
        int remain = len;
        byte[] buffer;
        int bPos;
        int read;
        do {
            buffer = getBuffer(pos);
            bPos = pos & mask;
            // Copies the smaller of what the request still needs and what is left in this chunk,
            // then continues at offset 0 of the next chunk.
            read = Math.min(remain, buffer.length - bPos);
            stream.write(buffer, bPos, read);
            pos += read;
            totalRead += read;
            remain -= read;
        } while (read != -1 && remain > 0);
        readPos = pos;
        return totalRead == 0 ? -1 : totalRead;
    }

    /*
     * module method
     * start
     */

    @Override
    public void _writeBytes(int pos, @NotNull byte[] srcBuf, int srcOff, int len) {
        byte[] buffer = getBuffer(pos);
        int bufferOff = pos & mask;
        System.arraycopy(srcBuf, srcOff, buffer, bufferOff, len);
    }

    @Override
    public void _writeBytes(int pos, @NotNull ByteBuffer srcBuf, int len) {
        byte[] buffer = getBuffer(pos);
        srcBuf.get(buffer, pos & mask, len);
    }

    @Override
    public void _readBytes(int pos, @NotNull byte[] dstBuf, int dstOff, int len) {
        byte[] buffer = getBuffer(pos);
        System.arraycopy(buffer, pos & mask, dstBuf, dstOff, len);
    }

    @Override
    public void _readBytes(int pos, @NotNull ByteBuffer dstBuf, int len) {
        byte[] buffer = getBuffer(pos);
        dstBuf.put(buffer, pos & mask, len);
    }

    @Override
    public void _writeByte(int pos, int b) {
        getBuffer(pos)[pos & mask] = (byte) b;
    }

    @Override
    public byte _readByte(int pos) {
        return getBuffer(pos)[pos & mask];
    }

    /*
     * module method
     * end
     */
}
