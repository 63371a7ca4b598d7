package org.zj2.lite.util.codec;

import java.nio.ByteBuffer;

/**
 * Gives each thread its own scratch buffers for staged copies, through the shared instance
 * {@link #plus}.
 */
public class CodecUtil {
    public static final CodecUtil plus = new CodecUtil();

    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * Each thread gets its own set, so no scratch space is shared between threads and no lock is
     * needed.
     */
    private final ThreadLocal<CodecBuffer> buffers = ThreadLocal.withInitial(CodecBuffer::new);

    /**
     * The calling thread's scratch buffers; their content is only valid until the thread's next use.
     */
    public CodecBuffer getBuffer() {
        return buffers.get();
    }

    public static class CodecBuffer {
        private final byte[] heapBuffer = new byte[BUFFER_SIZE];
        /**
         * Allocated once per thread and kept for the thread's life: 8 KiB on the heap and 8 KiB
         * direct.
         */
        private final ByteBuffer directBuffer = ByteBuffer.allocateDirect(BUFFER_SIZE);

        public byte[] heapBuffer() {
            return heapBuffer;
        }

        public ByteBuffer directBuffer() {
            return directBuffer;
        }
    }
}
