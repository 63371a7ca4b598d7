/*
 * Gives position-addressed access that bypasses the read and write cursors. Implementations supply
 * single-byte and bulk access. The defaults build short, int and long values from single bytes in
 * big-endian order, most significant byte first, at pos, pos+1 and so on. Example: _writeInt(p,
 * 0x01020304) puts 01, 02, 03 and 04 at p to p+3, and _readInt(p) rebuilds the same value.
 */
package org.zj2.lite.sdk.net.buffer;

import java.nio.ByteBuffer;

/**
 * {@link NetByteBuffer}的非安全接口
 */
public interface NetByteBufferUnsafe {
    void _writeByte(int pos, int v);
    default void _writeShort(int pos, int v) {
        // Each call passes the value shifted so that the wanted byte sits in the low 8 bits.
        _writeByte(pos    , v >>> 8);
        _writeByte(pos + 1, v);
    }
    default void _writeInt(int pos, int v) {
        _writeByte(pos    , v >>> 24);
        _writeByte(pos + 1, v >>> 16);
        _writeByte(pos + 2, v >>> 8);
        _writeByte(pos + 3, v);
    }
    default void _writeLong(int pos, long v) {
        _writeByte(pos    , (int) (v >>> 56));
        _writeByte(pos + 1, (int) (v >>> 48));
        _writeByte(pos + 2, (int) (v >>> 40));
        _writeByte(pos + 3, (int) (v >>> 32));
        _writeByte(pos + 4, (int) (v >>> 24));
        _writeByte(pos + 5, (int) (v >>> 16));
        _writeByte(pos + 6, (int) (v >>> 8));
        _writeByte(pos + 7, (int) (v));
    }

    byte  _readByte(int pos);
    default short _readShort(int pos) {
        // Each byte is masked with 0xFF before it is combined, so its sign does not spread into
        // the high bits. Bytes 0x12 and 0xFE give 0x12FE.
        short b = (short)(0xFF & _readByte(pos));
        b <<= 8;
        b |= (0xFF & _readByte(pos + 1));
        return b;
    }
    default int _readInt(int pos) {
        int b = 0xFF & _readByte(pos);
        b <<= 8;
        b |= (0xFF & _readByte(pos + 1));
        b <<= 8;
        b |= (0xFF & _readByte(pos + 2));
        b <<= 8;
        b |= (0xFF & _readByte(pos + 3));
        return b;
    }
    default long _readLong(int pos) {
        // The accumulator is a long from the start, so shifting by 8 seven times keeps all 64
        // bits.
        long b = 0xFF & _readByte(pos);
        b <<= 8;
        b |= (0xFF & _readByte(pos + 1));
        b <<= 8;
        b |= (0xFF & _readByte(pos + 2));
        b <<= 8;
        b |= (0xFF & _readByte(pos + 3));
        b <<= 8;
        b |= (0xFF & _readByte(pos + 4));
        b <<= 8;
        b |= (0xFF & _readByte(pos + 5));
        b <<= 8;
        b |= (0xFF & _readByte(pos + 6));
        b <<= 8;
        b |= (0xFF & _readByte(pos + 7));
        return b;
    }

    /**
     * Bulk copies of len bytes at an absolute pos; they do not move any cursor.
     */
    void _writeBytes(int pos, byte[] buf, int off, int len);
    void _writeBytes(int pos, ByteBuffer buf, int len);

    void _readBytes(int pos, byte[] buf, int off, int len);
    void _readBytes(int pos, ByteBuffer buf, int len);
}
