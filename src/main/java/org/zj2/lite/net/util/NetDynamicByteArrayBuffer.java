/*
 * Segmented byte buffer whose segments are plain byte[] arrays. getBuffer(pos) picks the segment
 * and pos & mask gives the offset inside it. Every positional copy fetches only one segment, so a
 * range from pos to pos + len must fit inside that segment.
 */
package org.zj2.lite.net.util;

import java.nio.ByteBuffer;

@SuppressWarnings("ALL")
public class NetDynamicByteArrayBuffer extends AbstractNetDynamicByteBuffer<byte[]> {

    public NetDynamicByteArrayBuffer() {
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

    public void _writeBytes(int pos, byte[] srcBuf, int srcOff, int len) {
        byte[] buffer = getBuffer(pos);
        int bufferOff = pos & mask;
        System.arraycopy(srcBuf, srcOff, buffer, bufferOff, len);
    }

    public void _writeBytes(int pos, ByteBuffer srcBuf, int len) {
        byte[] buffer = getBuffer(pos);
        // ByteBuffer.get advances srcBuf's position by len, so the caller's buffer records the
        // bytes it gave.
        srcBuf.get(buffer, pos & mask, len);
    }

    public void _readBytes(int pos, byte[] dstBuf, int dstOff, int len) {
        byte[] buffer = getBuffer(pos);
        System.arraycopy(buffer, pos & mask, dstBuf, dstOff, len);
    }

    public void _readBytes(int pos, ByteBuffer dstBuf, int len) {
        byte[] buffer = getBuffer(pos);
        // put advances dstBuf's position by len and fails if dstBuf has fewer than len bytes free.
        dstBuf.put(buffer, pos & mask, len);
    }

    public void _writeByte(int pos, int b) {
        getBuffer(pos)[pos & mask] = (byte) b;
    }

    public byte _readByte(int pos) {
        return getBuffer(pos)[pos & mask];
    }
}
