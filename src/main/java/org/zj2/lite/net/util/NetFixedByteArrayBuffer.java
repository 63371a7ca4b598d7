/*
 * Backs the fixed-size net buffer with a plain byte array. Each hook works at an absolute index
 * into raw, and bulk moves use System.arraycopy or the ByteBuffer get/put overloads.
 */
package org.zj2.lite.net.util;

import java.nio.ByteBuffer;

public class NetFixedByteArrayBuffer extends AbstractNetFixedByteBuffer<byte[]> {

    public NetFixedByteArrayBuffer(byte[] buffer) { super(buffer, buffer.length, false); }

    /**
     * Wraps an existing region: off 4 and len 10 set write position 14 and read position 4,
     * leaving the 10 bytes between them.
     */
    public NetFixedByteArrayBuffer(byte[] buffer, int off, int len) {
        this(buffer);
        writePos(off + len);
        readPos(off);
    }

    @Override public void _writeByte(int pos, int v) { raw[pos] = (byte) v; }
    @Override public byte _readByte(int pos) { return raw[pos]; }

    @Override
    public void _writeBytes(int pos, byte[] buf, int off, int len) {
        System.arraycopy(buf, off, raw, pos, len);
    }

    @Override
    public void _writeBytes(int pos, ByteBuffer buf, int len) {
        buf.get(raw, pos, len);
    }

    @Override
    public void _readBytes(int pos, byte[] buf, int off, int len) {
        System.arraycopy(raw, pos, buf, off, len);
    }

    @Override
    public void _readBytes(int pos, ByteBuffer buf, int len) {
        buf.put(raw, pos, len);
    }

}
