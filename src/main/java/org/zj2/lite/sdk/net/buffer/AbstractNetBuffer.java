/*
 * Shared position bookkeeping for net buffers: data between readPos and writePos is readable, and
 * space from writePos to capacity is writable. The writePos(int) and readPos(int) setters clamp
 * their argument and return the old value, which the increase methods pass through. Marks hold
 * saved positions, -1 meaning none, and each reset consumes what it restores. Subclasses fill raw
 * and capacity and may move positions directly.
 */
package org.zj2.lite.sdk.net.buffer;

import org.zj2.lite.common.util.NumUtil;

public abstract class AbstractNetBuffer<T> implements NetBuffer {

    protected final boolean readonly;

    protected T raw;

    protected int capacity;
    protected int writePos;
    protected int readPos;

    protected int markWritePos;
    protected int markReadPos;

    public AbstractNetBuffer() {
        this(false);
    }

    public AbstractNetBuffer(boolean readonly) {
        this.readonly = readonly;

        capacity = 0;
        writePos = 0;
        readPos = 0;
        markWritePos = -1;
        markReadPos = -1;
    }

    @Override
    public T rawBuffer() {
        return raw;
    }

    public int capacity() {
        return capacity;
    }

    @Override
    public boolean isReadonly() {
        return readonly;
    }

    @Override
    public int writePos() {
        return writePos;
    }

    @Override
    public int readPos() {
        return readPos;
    }

    /**
     * For dynamic subclasses capacity counts only allocated space, so this is 0 on a fresh buffer.
     */
    public int writableLength() {
        return capacity - writePos;
    }

    @Override
    public int readableLength() {
        return writePos - readPos;
    }

    @Override
    public void mark() {
        markWritePos = writePos;
        markReadPos = readPos;
    }

    @Override
    public void markReadPos() {
        markReadPos = readPos;
    }

    @Override
    public void markWritePos() {
        markWritePos = writePos;
    }

    @Override
    public void reset() {
        // Example: mark() at write 10, read 2, then reading to 8 and writing to 14; reset()
        // returns to write 10, read 2.
        if (markWritePos != -1) {
            writePos = markWritePos;
            markWritePos = -1;
        }
        if (markReadPos != -1) {
            readPos = markReadPos;
            markReadPos = -1;
        }
        // A write mark below the read position leaves writePos at readPos.
        writePos = Math.max(writePos, readPos);
    }

    @Override
    public void resetReadPos() {
        if (markReadPos != -1) {
            readPos = markReadPos;
            markReadPos = -1;
        }
    }

    @Override
    public void resetWritePos() {
        // Unlike reset(), this goes through writePos(int), so the restored value is clamped to
        // readPos..capacity.
        if (markWritePos != -1) {
            writePos(markWritePos);
            markWritePos = -1;
        }
    }

    @Override
    public void clear() {
        writePos = 0;
        readPos = 0;
        markWritePos = -1;
        markReadPos = -1;
    }

    @Override
    public int writePos(int pos) {
        int oldPos = writePos;
        // The write position is clamped into readPos..capacity, so an overshoot lands at capacity
        // instead of failing, and reading can never pass what was written.
        writePos = NumUtil.plus.between(pos, readPos, capacity);
        return oldPos;
    }

    @Override
    public int readPos(int pos) {
        int oldPos = readPos;
        readPos = NumUtil.plus.between(pos, 0, writePos);
        return oldPos;
    }

    @Override
    public int increaseWritePos(int increasePos) {
        // Example: writePos 10, capacity 16, increase 10 clamps to 16 and returns 10.
        return writePos(writePos + increasePos);
    }

    @Override
    public int increaseReadPos(int increasePos) {
        return readPos(readPos + increasePos);
    }

    /**
     * pos is the end position a read would reach; readPos 3 with writePos 4 allows one unit but
     * not two.
     */
    protected boolean enableRemaining(int pos) {
        return pos <= writePos;
    }

}
