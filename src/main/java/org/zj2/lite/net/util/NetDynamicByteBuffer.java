/*
 * Segmented byte buffer whose segments are ByteBuffers, direct or on the heap. Segment index is
 * pos >>> shift and offset is pos & mask. A primitive write or read uses the segment's own putX or
 * getX when the value fits in that segment. Otherwise it goes byte by byte through the big-endian
 * defaults of the positional interface. ByteBuffer's default order is big-endian, so both paths
 * lay out bytes the same way.
 */
package org.zj2.lite.net.util;

import java.nio.ByteBuffer;

public class NetDynamicByteBuffer extends AbstractNetDynamicByteBuffer<ByteBuffer> {
    public NetDynamicByteBuffer() {
        // The no-argument form allocates direct segments.
        super(true);
    }

    public NetDynamicByteBuffer(boolean direct) {
        super(direct);
    }

    public NetDynamicByteBuffer(int bufferCapacity, boolean direct) {
        super(bufferCapacity, direct);
    }

    @Override
    protected ByteBuffer[] createBuffers(int bufferSize) {
        return new ByteBuffer[bufferSize];
    }

    @Override
    protected ByteBuffer createBuffer(int bufferCapacity) {
        return direct ? ByteBuffer.allocateDirect(bufferCapacity) : ByteBuffer.allocate(bufferCapacity);
    }

    public boolean writeShort(int v) {
        final int pos = writePos;
        ensureCapacity(pos + 2);
        // writePos moves before any bytes are written. ensureCapacity has already created the next
        // segment in case the value spills over.
        writePos = pos + 2;
        ByteBuffer buffer = getBuffer(pos);
        // With 1024-byte segments and pos 1023, only 1 byte remains, so the short is split across
        // two segments by _writeShort.
        if (buffer.remaining() < 2) {
            _writeShort(pos, v);
        } else {
            buffer.putShort((short) v);
        }
        return true;
    }

    public boolean writeInt(int v) {
        final int pos = writePos;
        ensureCapacity(pos + 4);
        ByteBuffer buffer = getBuffer(pos);
        writePos = pos + 4;
        if (buffer.remaining() < 4) {
            _writeInt(pos, v);
        } else {
            buffer.putInt(v);
        }
        return true;
    }

    public boolean writeLong(long v) {
        final int pos = writePos;
        ensureCapacity(pos + 8);
        writePos = pos + 8;
        ByteBuffer buffer = getBuffer(pos);
        if (buffer.remaining() < 8) {
            _writeLong(pos, v);
        } else {
            buffer.putLong(v);
        }
        return true;
    }


    public short readShort() {
        int pos = readPos;
        // Returns 0 without moving readPos when enableRemaining rejects pos + 2.
        if (enableRemaining(pos + 2)) {
            readPos = pos + 2;
            ByteBuffer buffer = getBuffer(pos);
            return buffer.remaining() < 2 ? _readShort(pos) : buffer.getShort();
        }
        return 0;
    }

    public int readInt() {
        int pos = readPos;
        if (enableRemaining(pos + 4)) {
            readPos = pos + 4;
            ByteBuffer buffer = getBuffer(pos);
            return buffer.remaining() < 4 ? _readInt(pos) : buffer.getInt();
        }
        return 0;
    }

    public long readLong() {
        int pos = readPos;
        if (enableRemaining(pos + 8)) {
            readPos = pos + 8;
            ByteBuffer buffer = getBuffer(pos);
            return buffer.remaining() < 8 ? _readLong(pos) : buffer.getLong();
        }
        return 0;
    }

    public void _writeBytes(int pos, byte[] srcBuf, int srcOff, int len) {
        ByteBuffer buffer = getBuffer(pos);
        buffer.put(srcBuf, srcOff, len);
    }

    public void _writeBytes(int pos, ByteBuffer srcBuf, int len) {
        int limit = srcBuf.limit();
        ByteBuffer buffer = getBuffer(pos);
        // Temporarily limits srcBuf to len bytes; put then advances both buffers, and the old
        // limit is restored.
        buffer.put(srcBuf.limit(srcBuf.position() + len));
        srcBuf.limit(limit);
    }

    public void _readBytes(int pos, byte[] dstBuf, int dstOff, int len) {
        ByteBuffer buffer = getBuffer(pos);
        buffer.get(dstBuf, dstOff, len);
    }

    public void _readBytes(int pos, ByteBuffer dstBuf, int len) {
        ByteBuffer buffer = getBuffer(pos);
        // The segment's limit stays narrowed after this call, and the next getBuffer call clears
        // it.
        buffer.limit(buffer.position()+len);
        dstBuf.put(buffer);
    }

    protected ByteBuffer getBuffer(int pos) {
        // clear resets position and limit without erasing data. Limits left by earlier operations
        // therefore do not leak, and the segment comes back positioned at the offset.
        return raw[pos >>> shift].clear().position(pos & mask);
    }

    public void _writeByte(int pos, int b) {
        // Absolute put leaves the segment's position unchanged.
        raw[pos >>> shift].clear().put(pos & mask, (byte) b);
    }

    public byte _readByte(int pos) {
        return raw[pos >>> shift].clear().get(pos & mask);
    }
}
