/*
 * Contract for a byte buffer with separate read and write sides, plus primitive writes and reads
 * of short, int, long, float and double. Default methods carve windows out of a caller's
 * ByteBuffer by narrowing its limit, then call the abstract single-ByteBuffer read or write.
 * Transfers to another buffer or to a channel clamp len to readableLength and then hand the work
 * to NetBufferUtil. A return of -1 marks a read-only target or nothing readable, and 0 marks null
 * or an empty request.
 */
package org.zj2.lite.net.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

public interface NetByteBuffer extends NetBuffer {

    boolean isDirect();

    boolean write(int b);

    default int write(byte[] buf) {
        return buf == null ? 0 : write(buf, 0, buf.length);
    }

    int write(byte[] buf, int off, int len);

    int write(ByteBuffer buf);

    /**
     * Narrows buf's limit to position + len, writes, and then restores the limit, leaving the
     * position wherever write stopped. For example, position 10, limit 100 and len 20 give a
     * window of 10 to 30.
     */
    default int write(ByteBuffer buf, int len) {
        if (buf == null) {
            return 0;
        }

        if (isReadonly()) {
            return -1;
        }

        final int limit = buf.limit();
        final int off = buf.position();
        final int newLimit = Math.min(off + len, limit);
        if (off < newLimit) {
            buf.limit(newLimit);
            int wrote = write(buf);
            buf.limit(limit);
            return wrote;
        }
        return 0;
    }

    /**
     * Unlike the len overload, this moves buf's position to off first. The position is not
     * restored, so it ends where write stopped.
     */
    default int write(ByteBuffer buf, int off, int len) {
        if (buf == null) {
            return 0;
        }

        if (isReadonly()) {
            return -1;
        }

        final int limit = buf.limit();
        final int newLimit = Math.min(off + len, limit);
        if (off < newLimit) {
            buf.position(off).limit(newLimit);
            int wrote = write(buf);
            buf.limit(limit);
            return wrote;
        }
        return 0;
    }

    int write(ReadableByteChannel channel);

    int write(ReadableByteChannel channel, int len);


    boolean writeShort(int v);

    boolean writeInt(int v);

    boolean writeLong(long v);

    /**
     * Raw bits keep the exact float pattern, NaN payloads included. readFloat reverses this with
     * intBitsToFloat.
     */
    default boolean writeFloat(float v) {
        return writeInt(Float.floatToRawIntBits(v));
    }

    default boolean writeDouble(double v) {
        return writeLong(Double.doubleToRawLongBits(v));
    }


    byte read();

    default int read(byte[] buf) {
        return buf == null ? 0 : read(buf, 0, buf.length);
    }

    default int transfer(NetByteBuffer buffer) {
        return transfer(buffer, readableLength());
    }

    /**
     * Clamping len to readableLength here is what lets the dynamic-destination paths in
     * NetBufferUtil return len as the byte count.
     */
    default int transfer(NetByteBuffer targetBuffer, int len) {
        if (targetBuffer == null || len < 1) {
            return 0;
        }
        if (targetBuffer.isReadonly()) {
            return -1;
        }
        len = Math.min(len, readableLength());
        if (len < 1) {
            return 0;
        }

        return NetBufferUtil.transfer(this, targetBuffer, len);
    }

    int read(byte[] buf, int off, int len);

    int read(ByteBuffer buf);

    default int read(ByteBuffer buf, int len) {
        if (buf == null) {
            return 0;
        }

        final int limit = buf.limit();
        final int off = buf.position();
        final int newLimit = Math.min(off + len, limit);
        if (off < newLimit) {
            buf.limit(newLimit);
            int read = read(buf);
            buf.limit(limit);
            return read;
        }
        return 0;
    }

    /**
     * NetBufferUtil.transfer calls this with off set to the destination's writePos and the
     * destination's cleared raw ByteBuffer. This fills the destination in place.
     */
    default int read(ByteBuffer buf, int off, int len) {
        if (buf == null) {
            return 0;
        }

        final int limit = buf.limit();
        final int newLimit = Math.min(off + len, limit);
        if (off < newLimit) {
            buf.position(off).limit(newLimit);
            int read = read(buf);
            buf.limit(limit);
            return read;
        }
        return 0;
    }

    /**
     * Returns -1 when nothing is readable.
     */
    default int read(WritableByteChannel channel) {
        int len = readableLength();
        return len < 1 ? -1 : read(channel, len);
    }

    /**
     * Returns 0 for a null channel or len < 1 and -1 when nothing is readable; otherwise the count
     * the channel took.
     */
    default int read(WritableByteChannel channel, int len) {
        if (channel == null || len < 1) {
            return 0;
        }
        // The check above returns 0 for a bad request, but a buffer with nothing to read returns
        // -1 here.
        len = Math.min(len, readableLength());
        if (len < 1) {
            return -1;
        }
        return NetBufferUtil.transferByCacheBuf(this, channel, len);
    }


    short readShort();

    int readInt();

    long readLong();

    default float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    default double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    OutputStream outputStream();

    InputStream inputStream();

}
