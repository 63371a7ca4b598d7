package org.zj2.lite.sdk.net.buffer;

import java.io.OutputStream;

/**
 * OutputStream view over a NetByteBuffer; writes advance the buffer's own write position.
 */
public class NetByteBufferOutputStream extends OutputStream {
    private final NetByteBuffer buffer;

    public NetByteBufferOutputStream(NetByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public void write(int b) {
        // Passed on unchanged. By OutputStream's contract, only the low eight bits of b are
        // written.
        buffer.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) {
        buffer.write(b, off, len);
    }
}
