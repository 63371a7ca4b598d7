package org.zj2.lite.sdk.net.buffer;

/**
 * 固定长度的、只读的
 */
public abstract class AbstractRNetCharBuffer<T> extends AbstractNetCharBuffer<T> {

    public AbstractRNetCharBuffer(T buffer, int capacity) {
        super(true);
        // Capacity is set, but writePos starts at 0, so nothing is readable until writePos is set.
        raw = buffer;
        this.capacity = capacity;
    }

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
