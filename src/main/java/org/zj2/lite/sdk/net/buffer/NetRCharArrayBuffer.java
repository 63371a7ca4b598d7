/*
 * Serves characters from a caller-supplied char[], with positions as array indexes. It gives the
 * base class single-character reads and bulk copies into an Appendable or a char array.
 */
package org.zj2.lite.sdk.net.buffer;

import java.io.Writer;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;

public class NetRCharArrayBuffer extends AbstractRNetCharBuffer<char[]> {

    /*
     * ------------------------------
     * ------ field, Constructor
     * ------------------------------
     */

    public NetRCharArrayBuffer(char[] buffer) {
        super(buffer, buffer.length);
    }

    public NetRCharArrayBuffer(char[] buffer, int off, int len) {
        this(buffer);
        // The readable window becomes [off, off + len).
        writePos(off + len);
        readPos(off);
    }

    @Override
    protected char _read(int pos) {
        return raw[pos];
    }

    @SneakyThrows
    @Override
    protected void _read(int pos, @NotNull Appendable appendable, int len) {
        // StringBuilder, StringBuffer and Writer accept a char[] range in one call. Any other
        // Appendable gets one char at a time, because the Appendable interface only takes single
        // chars or CharSequences.
        if (appendable instanceof StringBuilder) {
            ((StringBuilder) appendable).append(raw, pos, len);
        } else if (appendable instanceof StringBuffer) {
            ((StringBuffer) appendable).append(raw, pos, len);
        } else if (appendable instanceof Writer) {
            ((Writer) appendable).write(raw, pos, len);
        } else {
            for (int i = 0; i < len; i++) {
                appendable.append(raw[pos + i]);
            }
        }
    }

    @Override
    protected void _read(int pos, @NotNull char[] dstBuf, int dstOff, int len) {
        System.arraycopy(this.raw, pos, dstBuf, dstOff, len);
    }
}
