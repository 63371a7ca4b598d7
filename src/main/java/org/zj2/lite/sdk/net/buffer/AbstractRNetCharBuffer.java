/*
 * Char buffer over a caller-supplied store whose whole capacity counts as written, so reads start
 * at once and the write methods refuse.
 */
package org.zj2.lite.sdk.net.buffer;

/**
 * 固定长度的、只读的
 */
public abstract class AbstractRNetCharBuffer<T> extends AbstractNetCharBuffer<T> {

    public AbstractRNetCharBuffer(T buffer, int capacity) {
        super(true);
        // The whole content is readable from the start.
        raw = buffer;
        this.capacity = capacity;
        this.writePos = capacity;
    }

    /**
     * Never reached from the inherited write methods, which return before it on readonly buffers;
     * the _write hooks are likewise empty.
     */
    @Override
    protected final void ensureCapacity(int capacity) {

    }

    @Override
    protected final void _write(int pos, int ch) {

    }

    @Override
    protected final void _write(int pos, CharSequence src, int srcOff, int len) {

    }

    @Override
    protected final void _write(int pos, char[] srcBuf, int srcOff, int len) {

    }

}
