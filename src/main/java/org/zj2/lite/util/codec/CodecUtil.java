package org.zj2.lite.util.codec;

import java.nio.ByteBuffer;

/**
 * Gives each thread its own scratch buffers for staged copies, through the shared instance
 * {@link #plus}.
 */
public class CodecUtil {
    public static final CodecUtil plus = new CodecUtil();

    private static final int BUFFER_SIZE = 8 * 1024;

    private final ThreadLocal<CodecBuffer> buffers = ThreadLocal.withInitial(CodecBuffer::new);

    /**
     * The calling thread's scratch buffers; their content is only valid until the thread's next use.
     */
    public CodecBuffer getBuffer() {
        return buffers.get();
    }

    public static class CodecBuffer {
        public final byte[] buf1 = new byte[BUFFER_SIZE];
        public final ByteBuffer buf3 = ByteBuffer.allocateDirect(BUFFER_SIZE);

        public byte[] heapBuffer() {
            return buf1;
        }

        public ByteBuffer directBuffer() {
            return buf3;
        }
    }
}
