/*
 * Exposes a NetByteBuffer as an InputStream. Reads, skip, mark and reset all work on the buffer's
 * own read position, so the stream and the buffer share one cursor. close does nothing and leaves
 * the buffer usable.
 */
package org.zj2.lite.sdk.net.buffer;

import java.io.InputStream;

/**
 * 基于{@link NetByteBuffer}的输入流实现
 *
 */
public class NetByteBufferInputStream extends InputStream {
    private final NetByteBuffer buffer;

    public NetByteBufferInputStream(NetByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public int read() {
        // Masking with 0xFF maps the signed byte into 0..255, so a 0xFF byte is not taken for end
        // of stream (-1).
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
        // skip never moves past the readable bytes and returns the count actually skipped.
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
        // ignore
    }
    /**
     * readlimit is ignored; the mark holds for as long as the buffer keeps its marked read
     * position.
     */
    @Override
    public void mark(int readlimit) {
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
