/*
 * A fixed-size buffer over one caller-supplied byte[], where logical positions are plain array
 * indexes. Writes are bounded by writableLength and reads by readableLength. The underscore
 * methods copy at an explicit index without touching the cursors. Stream transfers each make one
 * call and move the matching cursor only by what moved.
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
public class NetFixedByteArrayBuffer extends AbstractNetFixedByteBuffer<byte[]> {

    /*
     * ------------------------------
     * ------ field, Constructor
     * ------------------------------
     */

    public NetFixedByteArrayBuffer(byte[] buffer) {
        super(buffer, buffer.length, false);
    }

    public NetFixedByteArrayBuffer(byte[] buffer, int off, int len) {
        // Setting writePos to off + len and readPos to off makes [off, off + len) readable; for
        // example, off 4 and len 10 exposes bytes 4 to 13.
        this(buffer);
        writePos(off + len);
        readPos(off);
    }

    /*
     * write(*)
     */

    @SneakyThrows
    @Override
    public int write(@Nullable InputStream stream, int len) {
        if (stream == null || len < 1) return 0;
        // len is clamped to the free space, so a full buffer gives -1.
        if ((len = Math.min(len, writableLength())) < 1) return -1;
        int pos = writePos;
        // A single read call may return fewer than len bytes, 0, or -1 at end of stream. That
        // result is returned as is, and writePos moves only on a positive count.
        int wrote = stream.read(raw, pos, len);
        if (wrote > 0) writePos = pos + wrote;
        return wrote;
    }

    /*
     * read(*)
     */

    @SneakyThrows
    @Override
    public int read(@Nullable OutputStream stream, int len) {
        if (stream == null || len < 1) return 0;
        if ((len = Math.min(len, readableLength())) < 1) return -1;
        int pos = readPos;
        // OutputStream.write either writes all len bytes or throws, so readPos can advance by the
        // full len.
        stream.write(raw, pos, len);
        readPos = pos + len;
        return len;
    }

    /*
     * module method
     * start
     */

    @Override
    public void _writeByte(int pos, int b) {
        raw[pos] = (byte) b;
    }

    @Override
    public byte _readByte(int pos) {
        return raw[pos];
    }

    @Override
    public void _writeBytes(int pos, @NotNull byte[] srcBuf, int srcOff, int len) {
        System.arraycopy(srcBuf, srcOff, raw, pos, len);
    }

    @Override
    public void _writeBytes(int pos, @NotNull ByteBuffer srcBuf, int len) {
        srcBuf.get(raw, pos, len);
    }

    @Override
    public void _readBytes(int pos, @NotNull byte[] dstBuf, int dstOff, int len) {
        System.arraycopy(raw, pos, dstBuf, dstOff, len);
    }

    @Override
    public void _readBytes(int pos, @NotNull ByteBuffer dstBuf, int len) {
        dstBuf.put(raw, pos, len);
    }

    /*
     * module method
     * end
     */
}
