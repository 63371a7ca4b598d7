/*
 * Serves characters from any CharSequence, with positions as indexes and the length taken once at
 * construction, so later changes to a mutable sequence's length are not seen.
 */
package org.zj2.lite.sdk.net.buffer;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;

public class NetRStrBuffer extends AbstractRNetCharBuffer<CharSequence> {

    /*
     * ------------------------------
     * ------ field, Constructor
     * ------------------------------
     */

    public NetRStrBuffer(CharSequence buffer) {
        super(buffer, buffer.length());
    }

    @Override
    protected char _read(int pos) {
        return raw.charAt(pos);
    }

    @SneakyThrows
    @Override
    protected void _read(int pos, @NotNull Appendable appendable, int len) {
        // append(CharSequence, start, end) takes an end index, so pos + len is passed rather than
        // len. For example, pos 3 and len 4 appends chars 3 to 6.
        appendable.append(raw, pos, pos + len);
    }

    @Override
    protected void _read(int pos, @NotNull char[] dstBuf, int dstOff, int len) {
        // String.getChars copies a range in one call; other sequences are copied one char at a
        // time.
        if (raw instanceof String) {
            ((String) raw).getChars(pos, pos + len, dstBuf, dstOff);
        } else {
            for (int i = 0; i < len; i++) {
                dstBuf[dstOff + i] = raw.charAt(pos + i);
            }
        }
    }
}
