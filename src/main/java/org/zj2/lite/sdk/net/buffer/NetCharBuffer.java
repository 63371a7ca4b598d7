/*
 * Defines a character buffer with read and write cursors that is also an Appendable. The write
 * defaults return 0 for null or empty input and -1 on a read-only buffer. The append methods skip
 * the write when the buffer is read-only and always return this, so chained appends never fail on
 * that check.
 */
package org.zj2.lite.sdk.net.buffer;

import java.io.Reader;
import java.io.Writer;

public interface NetCharBuffer extends NetBuffer, Appendable {

    /* write */

    boolean write(int c);

    default int write(CharSequence value) {
        // The null and empty check comes before the read-only check, so an empty write gives 0
        // even on a read-only buffer.
        return value == null || value.length() == 0 ? 0 : isReadonly() ? -1 : write(value, 0, value.length());
    }
    default int write(char[] value) {
        return value == null || value.length == 0 ? 0 : isReadonly() ? -1 : write(value, 0, value.length);
    }
    int write(CharSequence value, int off, int len);
    int write(char[] value, int off, int len);

    /* read */

    char read();

    default int read(Appendable appendable) {
        // Reads every readable character into the Appendable.
        return appendable == null ? 0 : read(appendable, readableLength());
    }
    int read(Appendable appendable, int len);
    default int read(char[] chBuf) {
        return chBuf == null || chBuf.length == 0 ? 0 : read(chBuf, 0, chBuf.length);
    }
    int read(char[] chBuf, int off, int len);

    /* other */

    @Override
    default NetCharBuffer append(CharSequence csq) {
        if (!isReadonly()) {
            write(csq);
        }
        return this;
    }

    @Override
    default NetCharBuffer append(CharSequence csq, int start, int end) {
        if (!isReadonly()) {
            // Appendable gives a start and end index, but write takes an offset and a length.
            // Example: start 2 and end 5 write 3 characters.
            write(csq, start, end - start);
        }
        return this;
    }

    @Override
    default NetCharBuffer append(char c) {
        if (!isReadonly()) {
            write(c);
        }
        return this;
    }

    Writer writer();
    Reader reader();
}
