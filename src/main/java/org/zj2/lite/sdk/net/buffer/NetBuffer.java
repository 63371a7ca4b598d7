/*
 * Contract for a buffer with independent read and write positions that can be set, advanced,
 * marked and reset.
 */
package org.zj2.lite.sdk.net.buffer;

public interface NetBuffer {

    Object rawBuffer();

    boolean isReadonly();

    int writePos();

    int readPos();

    /**
     * e.g. readPos 3, writePos 10 gives 7.
     */
    default int readableLength() {
        return writePos() - readPos();
    }

    void mark();

    void markReadPos();

    void markWritePos();

    void reset();

    void resetReadPos();

    void resetWritePos();

    void clear();

    int writePos(int pos);

    int readPos(int pos);

    int increaseWritePos(int increasePos);

    int increaseReadPos(int increasePos);

}
