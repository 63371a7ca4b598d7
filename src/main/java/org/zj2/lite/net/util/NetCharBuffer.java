/*
 * Character buffer contract that is also an Appendable, so text can be appended to it directly.
 * The append methods skip writing on a read-only buffer and return this, where write would return
 * -1.
 */
package org.zj2.lite.net.util;

import java.io.Reader;
import java.io.Writer;

public interface NetCharBuffer extends NetBuffer, Appendable {

    boolean write(int ch);

    default int write(CharSequence value) {
        // Null or empty input returns 0 even on a read-only buffer, because the read-only check
        // comes second.
        if (value==null||value.length() == 0) {
            return 0;
        }

        return isReadonly() ? -1 : write(value, 0, value.length());
    }

    default int write(char[] value) {
        if (value==null||value.length == 0) {
            return 0;
        }
        return isReadonly() ? -1 : write(value, 0, value.length);
    }

    int write(CharSequence value, int off, int len);

    int write(char[] value, int off, int len);

    char read();

    default int read(Appendable appendable) {
        return appendable==null?0:read(appendable, readableLength());
    }

    int read(Appendable appendable, int len);

    default int read(char[] chBuf) {
        return chBuf==null||chBuf.length==0?0:read(chBuf, 0, chBuf.length);
    }

    int read(char[] chBuf, int off, int len);

    @Override
    default NetCharBuffer append(CharSequence csq) {
        if (!isReadonly()) {
            write(csq);
        }
        return this;
    }

    @Override
    default NetCharBuffer append(CharSequence csq, int start, int end) {
        // Appendable's end is exclusive, so end - start is the count of chars to write.
        if (!isReadonly()) {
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
