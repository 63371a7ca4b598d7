/*
 * Describes a byte buffer with separate read and write cursors, taken from NetBuffer, plus byte,
 * primitive, stream and channel access. The default methods share a few rules: null input gives 0,
 * writing to a read-only buffer gives -1, and a ByteBuffer range is applied by narrowing its limit
 * for one call and then restoring it. Float and double values are stored as their raw int and long
 * bits. transfer clamps the request, then hands the copy to NetBufferUtil.transfer.
 */
package org.zj2.lite.sdk.net.buffer;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

public interface NetByteBuffer extends NetBuffer {

    /* write */

    default int write(byte[] buf) {
        return buf == null ? 0 : write(buf, 0, buf.length);
    }
    int write(byte[] buf, int off, int len);
    boolean write(int v);
    int write(ByteBuffer buf);
    /**
     * Writes from the ByteBuffer's current position, at most len bytes and never past its limit.
     * Example: position 10, limit 50 and len 100 give a new limit of 50. The original limit is
     * restored afterwards.
     */
    default int write(ByteBuffer buf, int len) {
        if (buf == null) {
            return 0;
        }
        if (isReadonly()) {
            return -1;
        }
        int limit = buf.limit();
        int off = buf.position();
        int newLimit = Math.min(off + len, limit);
        if (off < newLimit) {
            buf.limit(newLimit);
            int wrote = write(buf);
            buf.limit(limit);
            return wrote;
        } else {
            return 0;
        }
    }
    /**
     * Unlike the overload above, this moves the position to off first, so the caller's position is
     * replaced.
     */
    default int write(ByteBuffer buf, int off, int len) {
        if (buf == null) {
            return 0;
        }
        if (isReadonly()) {
            return -1;
        }
        int limit = buf.limit();
        int newLimit = Math.min(off + len, limit);
        if (off < newLimit) {
            buf.position(off).limit(newLimit);
            int wrote = write(buf);
            buf.limit(limit);
            return wrote;
        } else {
            return 0;
        }
    }
    int write(ReadableByteChannel channel);
    int write(ReadableByteChannel channel, int len);
    int write(InputStream stream);
    int write(InputStream stream, int len);

    boolean writeShort(int v);
    boolean writeInt(int v);
    boolean writeLong(long v);
    /**
     * Raw bits keep every NaN pattern as it is on the round trip through readFloat.
     */
    default boolean writeFloat(float v) {
        return writeInt(Float.floatToRawIntBits(v));
    }
    default boolean writeDouble(double v) {
        return writeLong(Double.doubleToRawLongBits(v));
    }

    /* read */

    byte read();
    default int read(byte[] buf) {
        return buf == null ? 0 : read(buf, 0, buf.length);
    }
    default int transfer(NetByteBuffer buffer) {
        return transfer(buffer, readableLength());
    }
    /**
     * Example: a request of 100 with 30 readable bytes copies 30. A read-only target gives -1
     * before anything is read.
     */
    default int transfer(NetByteBuffer targetBuffer, int len) {
        if (targetBuffer == null || len < 1) {
            return 0;
        }
        if (targetBuffer.isReadonly()) {
            return -1;
        }
        len = Math.min(len, readableLength());
        if(len < 1) {
            return 0;
        }
        return NetBufferUtil.transfer(this, targetBuffer, len);
    }
    int read(byte[] buf, int off, int len);
    int read(ByteBuffer buf);
    /**
     * Reads up to len bytes into buf from its position, with no read-only check, because only this
     * buffer's contents are taken.
     */
    default int read(ByteBuffer buf, int len) {
        if (buf == null) {
            return 0;
        }
        int limit = buf.limit();
        int off = buf.position();
        int newLimit = Math.min(off + len, limit);
        if (off < newLimit) {
            buf.limit(newLimit);
            int read = read(buf);
            buf.limit(limit);
            return read;
        } else {
            return 0;
        }
    }
    default int read(ByteBuffer buf, int off, int len) {
        if (buf == null) {
            return 0;
        }
        int limit = buf.limit();
        int newLimit = Math.min(off + len, limit);
        if (off < newLimit) {
            buf.position(off).limit(newLimit);
            int read = read(buf);
            buf.limit(limit);
            return read;
        } else {
            return 0;
        }
    }
    /**
     * Gives -1, like end of stream, when nothing is readable.
     */
    default int read(WritableByteChannel channel) {
        int len = readableLength();
        return len < 1 ? -1 : read(channel, len);
    }
    int read(WritableByteChannel channel, int len);
    default int read(OutputStream stream) {
        int len = readableLength();
        return len < 1 ? -1 : read(stream, len);
    }
    int read(OutputStream stream, int len);

    short readShort();
    int readInt();
    long readLong();
    default float readFloat() {
        return Float.intBitsToFloat(readInt());
    }
    default double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    /* other */

    boolean isDirect();
    OutputStream outputStream();
    InputStream inputStream();
}
