/*
 * Presents a NetByteBuffer as an InputStream, so every call consumes from the buffer's read
 * position. mark and reset map to the buffer's own read-position mark, and close leaves the buffer
 * untouched.
 */
package org.zj2.lite.net.util;

import java.io.InputStream;

public class NetByteBufferInputStream extends InputStream {
    private final NetByteBuffer buffer;

    public NetByteBufferInputStream(NetByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public int read() {
        // Masking gives 0..255, so the byte 0xFF is not mistaken for end of stream (-1).
        return buffer.readableLength() > 0 ? buffer.read() & 0xFF : -1;
    }

    @Override
    public int read(byte[] b) {
        return buffer.read(b);
    }

    @Override
    public int read(byte[] b, int off, int len) {
        return buffer.read(b, off, len);
    }

    @Override
    public long skip(long n) {
        // Clamps the skip to what is readable and moves readPos directly, without copying any
        // bytes.
        int skip = (int) Math.min(n, buffer.readableLength());
        buffer.readPos(buffer.readPos() + skip);
        return skip;
    }

    @Override
    public int available() {
        return buffer.readableLength();
    }

    @Override
    public void close() {
    }

    @Override
    public void mark(int readlimit) {
        // readlimit is ignored; the mark lasts until the next markReadPos.
        buffer.markReadPos();
    }

    @Override
    public void reset() {
        buffer.resetReadPos();
    }

    @Override
    public boolean markSupported() {
        return true;
    }
}
