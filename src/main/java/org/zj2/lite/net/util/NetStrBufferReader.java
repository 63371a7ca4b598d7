package org.zj2.lite.net.util;

import java.io.Reader;

/**
 * Reader view over a NetCharBuffer; reads advance the buffer's own read position and give -1 when
 * nothing is readable.
 */
public class NetStrBufferReader extends Reader {
    private final NetCharBuffer buffer;

    public NetStrBufferReader(NetCharBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public int read(char[] cbuf, int off, int len) {
        return buffer.read(cbuf, off, len);
    }

    @Override
    public void close() {
    }
}
