/*
 * Adapts a NetCharBuffer to java.io.Writer. Each write form passes straight to the buffer, which
 * moves its own write position. flush and close do nothing, so the buffer stays usable after
 * close.
 */
package org.zj2.lite.sdk.net.buffer;

import java.io.Writer;

/**
 * Writer view over a NetCharBuffer; writes advance the buffer's own write position.
 */
public class NetStrBufferWriter extends Writer {
    private final NetCharBuffer buffer;

    public NetStrBufferWriter(NetCharBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public void write(int c) {
        buffer.write(c);
    }

    @Override
    public void write(char[] cbuf, int off, int len) {
        buffer.write(cbuf, off, len);
    }

    @Override
    public void write(String str, int off, int len) {
        buffer.write(str, off, len);
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
