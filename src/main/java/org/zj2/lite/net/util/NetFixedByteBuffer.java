/*
 * Backs the fixed-size net buffer with a java.nio ByteBuffer, heap or direct. Single bytes use
 * absolute get/put, and bulk copies reposition the wrapped buffer. The read-only and direct flags
 * come from the wrapped buffer.
 */
package org.zj2.lite.net.util;

import java.nio.ByteBuffer;

/**
 * Neutrality byte buffer
 */
public class NetFixedByteBuffer extends AbstractNetFixedByteBuffer<ByteBuffer> {

    public NetFixedByteBuffer(ByteBuffer buffer) {
        super(buffer.isReadOnly(), buffer, buffer.capacity(), buffer.isDirect());
    }

    public NetFixedByteBuffer(ByteBuffer buffer, int off, int len) {
        this(buffer);
        writePos(off + len);
        readPos(off);
    }

    @Override public void _writeByte(int pos, int v) { raw.put(pos, (byte) v); }
    @Override public byte _readByte(int pos) { return raw.get(pos); }

    @Override
    public void _writeBytes(int pos, byte[] buf, int off, int len) {
        // clear resets position to 0 and limit to capacity without erasing data, so pos is
        // reachable whatever an earlier call left behind; raw's own position moves as a side
        // effect.
        raw.clear().position(pos).put(buf, off, len);
    }

    @Override
    public void _writeBytes(int pos, ByteBuffer buf, int len) {
        // The source's limit is narrowed so exactly len bytes are copied, then restored, leaving
        // the source's position advanced by len.
        int limit = buf.limit();
        raw.clear().position(pos).put(buf.limit(buf.position() + len));
        buf.limit(limit);
    }

    @Override
    public void _readBytes(int pos, byte[] buf, int off, int len) {
        raw.clear().position(pos).get(buf, off, len);
    }

    @Override
    public void _readBytes(int pos, ByteBuffer buf, int len) {
        // The limit pos + len makes put copy exactly len bytes; that limit stays afterwards, and
        // each bulk method starts with clear.
        buf.put(raw.clear().position(pos).limit(pos + len));
    }

}
