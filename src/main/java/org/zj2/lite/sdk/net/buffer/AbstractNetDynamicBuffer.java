/*
 * Grows storage as an array of equal blocks whose size is a power of two, so a position splits
 * into a block index (pos >>> shift) and an offset (pos & mask). ensureCapacity adds whole blocks
 * and widens the block array in steps of four slots. It is never readonly.
 */
package org.zj2.lite.sdk.net.buffer;

import org.zj2.lite.common.util.NumUtil;

public abstract class AbstractNetDynamicBuffer<T> extends AbstractNetBuffer<T[]> {

    private static final int DEF_BUFFER_CAPACITY = 2048;

    // 缓存块中byte总数量的二进制位数
    protected final int shift;
    // 缓存块中byte最大定位(二进制位掩码)
    protected final int mask;
    // 单个缓存块中byte总数量
    protected final int bufferCapacity;

    protected int bufferSize;

    private static int getBufferSize(int size) {
        if (size < 4) return 4;

        // Rounds up to a multiple of four: 5 gives 8, 8 stays 8, and anything below 4 gives 4.
        int r = (size >>> 2) << 2;
        return (r < size) ? (r + 4) : r;
    }

    public AbstractNetDynamicBuffer() {
        this(DEF_BUFFER_CAPACITY);
    }

    public AbstractNetDynamicBuffer(int bufferCapacity) {
        super(false);

        this.shift = NumUtil.plus.ceilLog2(bufferCapacity);
        bufferCapacity = 1 << shift;

        this.bufferCapacity = bufferCapacity;
        this.mask = bufferCapacity - 1;
        this.bufferSize = 0;
    }

    public void ensureCapacity(int capacity) {
        if (this.capacity >= capacity) return;

        // With shift 11 (2048-slot blocks) and capacity 5000: 5000 >>> 11 is 2 blocks, 4096 falls
        // short, so 3 blocks and 6144.
        int newBufferSize = capacity >>> shift;
        int newCapacity = newBufferSize << shift;
        if (newCapacity < capacity) {
            newCapacity += bufferCapacity;
            ++newBufferSize;
        }

        ensureBuffers(newBufferSize);

        // Only blocks past the old bufferSize are created, so existing blocks and their data are
        // kept.
        int idx = bufferSize;
        for (; idx < newBufferSize; ++idx)
            raw[idx] = createBuffer(bufferCapacity);

        this.capacity = newCapacity;
        this.bufferSize = newBufferSize;
    }

    private void ensureBuffers(int bufferSize) {
        if (raw == null) {
            raw = createBuffers(getBufferSize(bufferSize));
            return;
        }

        if (raw.length < bufferSize) {
            T[] newBuffers = createBuffers(getBufferSize(bufferSize));
            System.arraycopy(raw, 0, newBuffers, 0, raw.length);
            raw = newBuffers;
        }
    }

    protected T getBuffer(int pos) {
        return raw[pos >>> shift];
    }

    protected abstract T[] createBuffers(int size);

    protected abstract T createBuffer(int capacity);

}
