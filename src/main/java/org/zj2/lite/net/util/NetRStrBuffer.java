/*
 * Reads characters from any CharSequence for the read-only char buffer, with bulk copies when it
 * is a String.
 */
package org.zj2.lite.net.util;

import lombok.SneakyThrows;

/**
 * String/CharSequence buffer
 */
public class NetRStrBuffer extends AbstractRNetCharBuffer<CharSequence> {

    public NetRStrBuffer(CharSequence buffer) {
        super(buffer, buffer.length());
    }

    @Override protected char _read(int pos) { return raw.charAt(pos); }

    @Override
    @SneakyThrows
    protected void _read(int pos, Appendable appendable, int len) {
        // This append overload takes an end index, not a length: pos 3 and len 4 append chars 3 to
        // 6.
        appendable.append(raw, pos, pos + len);
    }

    @Override
    protected void _read(int pos, char[] buf, int off, int len) {
        // String.getChars copies the range in one call; other sequences fall back to charAt per
        // char.
        if (raw instanceof String) {
            ((String) raw).getChars(pos, pos + len, buf, off);
        } else for (int i = 0; i < len; i++) {
            buf[off + i] = raw.charAt(pos + i);
        }
    }
}
