/*
 * Base for buffers over a supplied backing store whose capacity is fixed at construction;
 * enableCapacity tells whether an end position fits, e.g. 16 fits a capacity of 16.
 */
package org.zj2.lite.sdk.net.buffer;

public abstract class AbstractNetFixedBuffer<T> extends AbstractNetBuffer<T> {

    public AbstractNetFixedBuffer(T buffer, int capacity) {
        this(false, buffer, capacity);
    }

    public AbstractNetFixedBuffer(boolean readonly, T buffer, int capacity) {
        super(readonly);

        this.capacity = capacity;
        this.raw = buffer;
    }

    @Override
    public int capacity() {
        return capacity;
    }

    protected boolean enableCapacity(int capacity) {
        return capacity <= this.capacity;
    }

}
