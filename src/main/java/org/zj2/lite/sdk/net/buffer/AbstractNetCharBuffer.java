/*
 * Implements character reads and writes on top of the position bookkeeping, leaving storage to
 * subclasses through ensureCapacity and the _read/_write hooks. Each public method checks its
 * arguments, reserves space or checks remaining data, advances the position, then calls a hook
 * with the old position. Writer and Reader adapters are created on first request and reused.
 */
package org.zj2.lite.sdk.net.buffer;

import java.io.Reader;
import java.io.Writer;

public abstract class AbstractNetCharBuffer<T> extends AbstractNetBuffer<T> implements NetCharBuffer {

    private Writer writer;
    private Reader reader;

    public AbstractNetCharBuffer() {
    }

    public AbstractNetCharBuffer(boolean readonly) {
        super(readonly);
    }

    @Override
    public boolean write(int ch) {
        // Readonly is checked first, so a readonly buffer returns false and never reaches
        // ensureCapacity.
        if (readonly) return false;

        int pos = writePos;
        ensureCapacity(pos + 1);

        writePos = pos + 1;
        _write(pos, ch);

        return true;
    }

    @Override
    public int write(CharSequence value, int off, int len) {
        // Empty or null input returns 0 before the readonly check, so only a real write attempt on
        // a readonly buffer yields -1.
        if (value == null || value.length() == 0 || len < 1)
            return 0;
        if (readonly) return -1;

        int pos = writePos;
        ensureCapacity(pos + len);

        writePos = pos + len;
        _write(pos, value, off, len);

        return len;
    }

    @Override
    public int write(char[] value, int off, int len) {
        if (value == null || value.length == 0 || len < 1)
            return 0;
        if (readonly) return -1;

        int pos = writePos;
        ensureCapacity(pos + len);

        writePos = pos + len;
        _write(pos, value, off, len);

        return len;
    }

    @Override
    public char read() {
        int pos = readPos;

        // Returns char 0 without moving readPos when nothing is left, which looks the same as a
        // stored 0 char.
        if (enableRemaining(pos + 1)) {
            readPos = pos + 1;
            return _read(pos);
        }

        return 0;
    }

    @Override
    public int read(Appendable appendable, int len) {
        if (appendable == null || len < 1)
            return 0;

        int pos = readPos;
        // The request is cut to what is readable; with readPos 5, writePos 8 and len 10, 3 chars
        // are read, and none readable gives -1.
        len = Math.min(len, writePos - pos);
        if (len < 1) return -1;

        readPos = pos + len;
        _read(pos, appendable, len);

        return len;
    }

    @Override
    public int read(char[] chBuf, int off, int len) {
        if (chBuf == null || chBuf.length == 0 || len < 1)
            return 0;

        int pos = readPos;
        len = Math.min(len, writePos - pos);
        if (len < 1) return -1;

        readPos = pos + len;
        _read(pos, chBuf, off, len);
        return len;
    }

    @Override
    public Writer writer() {
        Writer w = writer;
        if (w == null) writer = w = new NetStrBufferWriter(this);
        return w;
    }

    @Override
    public Reader reader() {
        Reader r = reader;
        if (r == null) reader = r = new NetStrBufferReader(this);
        return r;
    }

    protected abstract void ensureCapacity(int capacity);

    protected abstract char _read(int pos);

    protected abstract void _read(int pos, Appendable appendable, int len);

    protected abstract void _read(int pos, char[] chBuf, int off, int len);

    protected abstract void _write(int pos, int ch);

    protected abstract void _write(int pos, CharSequence value, int off, int len);

    protected abstract void _write(int pos, char[] value, int off, int len);

}
