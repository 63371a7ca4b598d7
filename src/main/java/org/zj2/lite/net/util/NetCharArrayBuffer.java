/*
 * A character buffer backed by a single char[] that grows on demand, supplying the position-based
 * read and write primitives of AbstractNetCharBuffer. When the array grows, its new size is
 * rounded using a step that widens as the buffer grows. Bulk reads pick a direct array append for
 * StringBuilder, StringBuffer and Writer, and append one char at a time to any other Appendable.
 */
package org.zj2.lite.net.util;

import java.io.Writer;

import lombok.SneakyThrows;
import org.zj2.lite.common.util.NumUtil;

public class NetCharArrayBuffer extends AbstractNetCharBuffer<char[]> {
    /**
     * Picks the rounding step by size band: 128 below 512, 256 below 1024, 1024 below 4192, 2048
     * below 16768, and 4096 above that. The step and the requested size go to
     * NumUtil.plus.ceilMultipleOf.
     */
    private static int getNewCapacity(int capacity) {
        if (capacity < 512) {
            return NumUtil.plus.ceilMultipleOf(capacity, 128);
        } else if (capacity < 1024) {
            return NumUtil.plus.ceilMultipleOf(capacity, 256);
        } else if (capacity < 4192) {
            return NumUtil.plus.ceilMultipleOf(capacity, 1024);
        } else if (capacity < 16768) {
            return NumUtil.plus.ceilMultipleOf(capacity, 2048);
        } else {
            return NumUtil.plus.ceilMultipleOf(capacity, 4096);
        }
    }

    public NetCharArrayBuffer() {
    }

    public NetCharArrayBuffer(int initializeCapacity) {
        ensureCapacity(initializeCapacity);
    }

    @Override
    public void ensureCapacity(int capacity) {
        // The first call allocates. Later calls replace the array only when it is shorter than
        // capacity, copying every old char. The array never shrinks.
        if (raw == null) {
            this.raw = new char[getNewCapacity(capacity)];
            this.capacity = raw.length;
        } else if (raw.length < capacity) {
            char[] chars = new char[getNewCapacity(capacity)];
            System.arraycopy(raw, 0, chars, 0, raw.length);
            this.raw = chars;
            this.capacity = raw.length;
        }
    }

    @Override
    protected char _read(int pos) {
        return raw[pos];
    }

    @Override
    @SneakyThrows
    protected void _read(int pos, Appendable appendable, int len) {
        if (appendable instanceof StringBuilder) {
            ((StringBuilder) appendable).append(raw, pos, len);
        } else if (appendable instanceof StringBuffer) {
            ((StringBuffer) appendable).append(raw, pos, len);
        } else if (appendable instanceof Writer) {
            ((Writer) appendable).write(raw, pos, len);
        } else {
            // Fallback for other Appendable types: one append call per char.
            for (int i = 0; i < len; i++) {
                appendable.append(raw[pos + i]);
            }
        }
    }

    @Override
    protected void _read(int pos, char[] dstBuf, int dstOff, int len) {
        System.arraycopy(raw, pos, dstBuf, dstOff, len);
    }


    @Override
    protected void _write(int pos, int ch) {
        raw[pos] = (char) ch;
    }

    @Override
    protected void _write(int pos, CharSequence src, int srcOff, int len) {
        // A String is copied in bulk with getChars, whose end index is exclusive, hence srcOff +
        // len.
        if (src instanceof String) {
            ((String) src).getChars(srcOff, srcOff + len, raw, pos);
        } else {
            for (int i = 0; i < len; i++) {
                raw[pos + i] = src.charAt(srcOff + i);
            }
        }
    }

    @Override
    protected void _write(int pos, char[] srcBuf, int srcOff, int len) {
        System.arraycopy(srcBuf, srcOff, raw, pos, len);
    }

}
