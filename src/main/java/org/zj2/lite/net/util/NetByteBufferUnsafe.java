/*
 * Absolute-position byte access that every multi-byte default builds from _writeByte and
 * _readByte. Values are big-endian, with the most significant byte at pos.
 */
package org.zj2.lite.net.util;

import java.nio.ByteBuffer;

public interface NetByteBufferUnsafe {
    void _writeByte(int pos, int b);

    default void _writeShort(int pos, int v) {
        // For v = 0x1234, pos receives 0x12 and pos + 1 receives 0x34. Implementations such as
        // NetDynamicByteArrayBuffer cast to byte, keeping only the low 8 bits.
        _writeByte(pos, v >>> 8);
        _writeByte(pos + 1, v);
    }

    default void _writeInt(int pos, int v) {
        _writeByte(pos, v >>> 24);
        _writeByte(pos + 1, v >>> 16);
        _writeByte(pos + 2, v >>> 8);
        _writeByte(pos + 3, v);
    }

    default void _writeLong(int pos, long v) {
        _writeByte(pos, (int) (v >>> 56));
        _writeByte(pos + 1, (int) (v >>> 48));
        _writeByte(pos + 2, (int) (v >>> 40));
        _writeByte(pos + 3, (int) (v >>> 32));
        _writeByte(pos + 4, (int) (v >>> 24));
        _writeByte(pos + 5, (int) (v >>> 16));
        _writeByte(pos + 6, (int) (v >>> 8));
        _writeByte(pos + 7, (int) v);
    }

    byte _readByte(int pos);

    default short _readShort(int pos) {
        // Masking with 0xFF stops sign extension, so byte 0x80 contributes 128 rather than -128.
        // The compound <<= and |= narrow the result back to short.
        short b = (short) (0xFF & _readByte(pos));
        b <<= 8;
        b |= 0xFF & _readByte(pos + 1);
        return b;
    }

    default int _readInt(int pos) {
        int b = 0xFF & _readByte(pos);
        b <<= 8;
        b |= 0xFF & _readByte(pos + 1);
        b <<= 8;
        b |= 0xFF & _readByte(pos + 2);
        b <<= 8;
        b |= 0xFF & _readByte(pos + 3);
        return b;
    }

    default long _readLong(int pos) {
        // The int mask result widens to long before the shifts, so the top byte ends in bits
        // 56..63 of the result.
        long b = 0xFF & _readByte(pos);
        b <<= 8;
        b |= 0xFF & _readByte(pos + 1);
        b <<= 8;
        b |= 0xFF & _readByte(pos + 2);
        b <<= 8;
        b |= 0xFF & _readByte(pos + 3);
        b <<= 8;
        b |= 0xFF & _readByte(pos + 4);
        b <<= 8;
        b |= 0xFF & _readByte(pos + 5);
        b <<= 8;
        b |= 0xFF & _readByte(pos + 6);
        b <<= 8;
        b |= 0xFF & _readByte(pos + 7);
        return b;
    }

    void _writeBytes(int pos, byte[] srcBuf, int srcOff, int len);

    void _writeBytes(int pos, ByteBuffer srcBuf, int len);

    void _readBytes(int pos, byte[] dstBuf, int dstOff, int len);

    void _readBytes(int pos, ByteBuffer dstBuf, int len);
}
